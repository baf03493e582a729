package com.fenneno.mediatork.handler

import com.fenneno.mediatork.api.Mediator
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestContext
import com.fenneno.mediatork.api.RequestHandler

/**
 * Missing handler that silently returns a default value.
 *
 * Behavior:
 * - Returns the provided [default] immediately without invoking any business logic.
 * - Useful when a feature is optional and may be safely ignored.
 */
class SilentMissingRequestHandler<TRequest : Request<TResult>, TResult>(
    private val default: TResult,
) : RequestHandler<TRequest, TResult> {
    /**
     * The request is ignored. The same default reference is returned on every call, never a copy.
     */
    override suspend fun handle(mediator: Mediator, requestContext: RequestContext, request: TRequest): TResult {
        // Return default silently
        return default
    }
}
