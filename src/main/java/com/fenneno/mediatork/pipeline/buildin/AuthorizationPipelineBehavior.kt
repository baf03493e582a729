package com.fenneno.mediatork.pipeline.buildin

import com.fenneno.mediatork.api.PipelineBehavior
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestContext

/**
 * 🔐 AuthorizationPipelineBehavior:
 * A standard pipeline behavior for enforcing security before the request is passed on.
 *
 * Pattern:
 * ```kotlin
 * AuthorizationPipelineBehavior { context, request ->
 *     if (!isAllowed(context, request)) throw PermissionDeniedException()
 * }
 * ```
 *
 * @property authorize Suspending function to perform authorization checks
 */
class AuthorizationPipelineBehavior(
    override val order: Int = -10,
    val authorize: suspend (RequestContext, Request<*>) -> Unit
) : PipelineBehavior {

    override fun appliesTo(request: Request<*>): Boolean {
        // Only apply to requests that explicitly opt-in by implementing AuthenticatedRequest
        return request is AuthenticatedRequest
    }

    /**
     * Authorize must finish before next is called. If it throws, the exception reaches the caller
     * and the rest of the chain never runs. Returning normally grants access, since its result is
     * never inspected.
     */
    override suspend fun <TRequest : Request<TResult>, TResult> process(
        requestContext: RequestContext,
        next: suspend (TRequest) -> TResult,
        request: TRequest
    ): TResult {
        // Execute authorization checks
        authorize(requestContext, request)
        
        // Proceed to next handler
        return next(request)
    }
}
