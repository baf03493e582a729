package com.fenneno.mediatork.handler

import com.fenneno.mediatork.api.Request

/**
 * Callers get exactly TResult. Failures from the handler propagate to the caller.
 */
interface Sender {
    /**
     * Sends a given [request] to its corresponding handler.
     *
     * @param request The [Request] to be processed.
     * @return The result of type [TResult] returned by the handler.
     */
    suspend fun <TRequest : Request<TResult>, TResult> send(
        request: TRequest,
    ): TResult
}
