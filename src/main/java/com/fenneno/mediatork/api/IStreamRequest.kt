/*
 * Declares how a stream request is turned into a flow of responses.
 */
package com.fenneno.mediatork.api

import kotlinx.coroutines.flow.Flow

interface IStreamRequest {
    fun <TRequest : StreamRequest<TResponse>, TResponse> stream(request: TRequest): Flow<TResponse>
}
