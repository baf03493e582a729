package com.fenneno.mediatork.handler

import com.fenneno.mediatork.api.Request
import kotlinx.coroutines.CancellationException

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

/**
 * Execute a request and capture the result as Result<T>.
 */
suspend fun <T> Sender.trySend(request: Request<T>): Result<T> =
    try {
        // Catches Exception only, so Errors propagate. CancellationException is rethrown, so a
        // cancelled caller stops.
        Result.success(send(request))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
