package com.fenneno.mediatork.api

/**
 * Base marker for notifications (events) that can be published via [Publisher].
 */
interface Notification
