/*
 * Joins Sender, IStreamRequest and Publisher into one type that adds no members of its own.
 */
package com.fenneno.mediatork.api

import com.fenneno.mediatork.handler.Sender
import com.fenneno.mediatork.notification.Publisher

interface Mediator
    :
    Sender,
    IStreamRequest,
    Publisher {
}
