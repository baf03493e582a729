package com.fenneno.mediatork.handler

import com.fenneno.mediatork.api.Mediator
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestContext
import com.fenneno.mediatork.api.RequestHandler
import kotlinx.coroutines.CancellationException

/**
 * Composite handler that tries multiple request handlers sequentially until one succeeds.
 *
 * Behavior:
 * - Invokes each handler in order until the first successful response.
 * - If all handlers fail, rethrows the last failure.
 *
 * Notes:
 * - Every throwable is captured except cancellation (CancellationException), which is
 *   rethrown at once without trying the later handlers.
 */
class FallbackRequestHandler<TRequest : Request<TResult>, TResult> internal constructor(
    private val handlers: List<RequestHandler<in TRequest, TResult>>,
) : RequestHandler<TRequest, TResult> {
    /**
     * Handlers are tried in list order, and the request and context are shared by every attempt.
     */
    override suspend fun handle(mediator: Mediator, requestContext: RequestContext, request: TRequest): TResult {
        var lastError: Throwable? = null
        for (handler in handlers) {
            try {
                // The first handler to return wins. Later handlers are never invoked.
                return handler.handle(mediator, requestContext, request)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                // Only the most recent failure is kept, so earlier errors are discarded.
                lastError = t
            }
        }
        // lastError stays null only when the list is empty, which gives this state error.
        throw lastError ?: IllegalStateException("FallbackRequestHandler has no handlers")
    }

    /**
     * Builds a new instance with a new list. This handler's list is left unchanged.
     */
    internal fun withFallback(handler: RequestHandler<in TRequest, TResult>): FallbackRequestHandler<TRequest, TResult> =
        FallbackRequestHandler(handlers + handler)
}

/**
 * Extension to build a fallback sequence starting from this handler.
 *
 * Example:
 * ```kotlin
 * val primary: RequestHandler<Request<Int>, Int> = ...
 * val backup: RequestHandler<Request<Int>, Int> = ...
 * val resilient = primary.otherwise(backup)
 * val result = resilient.handle(mediator, RequestContext(), request)
 * ```
 */
@Suppress("UNCHECKED_CAST")
fun <TRequest : Request<TResult>, TResult> RequestHandler<in TRequest, TResult>.otherwise(
    fallback: RequestHandler<in TRequest, TResult>,
): FallbackRequestHandler<TRequest, TResult> {
    // Flattens chains, so a.otherwise(b).otherwise(c) holds [a, b, c] instead of nesting
    // fallbacks.
    return if (this is FallbackRequestHandler<*, *>) {
        (this as FallbackRequestHandler<TRequest, TResult>).withFallback(fallback)
    } else {
        // A plain handler becomes the first entry, with the fallback second.
        FallbackRequestHandler(listOf<RequestHandler<in TRequest, TResult>>(this, fallback))
    }
}
