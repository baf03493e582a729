/*
 * Fails every request passed to it by throwing MissingHandlerException, which carries the simple
 * name of the request's class.
 */
package com.fenneno.mediatork.handler

import com.fenneno.mediatork.MissingHandlerException
import com.fenneno.mediatork.api.Mediator
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestContext
import com.fenneno.mediatork.api.RequestHandler

/**
 * Missing handler that throws a [MissingHandlerException].
 */
class ThrowMissingRequestHandler<TRequest : Request<TResult>, TResult> : RequestHandler<TRequest, TResult> {
    /**
     * Never returns normally; an anonymous request class has no simple name, so "Unknown" is
     * passed instead.
     */
    override suspend fun handle(mediator: Mediator, requestContext: RequestContext, request: TRequest): TResult {
        // Throw exception immediately
        throw MissingHandlerException(request::class.simpleName ?: "Unknown")
    }
}
