package com.fenneno.mediatork.handler

import com.fenneno.mediatork.api.Request
import kotlinx.coroutines.CancellationException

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
