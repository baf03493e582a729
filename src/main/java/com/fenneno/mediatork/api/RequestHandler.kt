/*
 * Contract for computing a request's result, given the mediator and shared request context.
 */
package com.fenneno.mediatork.api

interface RequestHandler<TRequest : Request<TResult>, TResult> {
    suspend fun handle(mediator: Mediator, requestContext: RequestContext, request: TRequest): TResult
}
