/*
 * Contract for producing a stream request's flow of responses; unlike RequestHandler.handle, this
 * handle does not suspend.
 */
package com.fenneno.mediatork.api

import kotlinx.coroutines.flow.Flow

interface StreamRequestHandler<TRequest : StreamRequest<TResponse>, TResponse> {
    fun handle(mediator: Mediator, requestContext: RequestContext, request: TRequest): Flow<TResponse>
}
