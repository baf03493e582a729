package com.fenneno.mediatork.handler

import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestHandler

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
