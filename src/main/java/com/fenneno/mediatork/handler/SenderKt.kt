package com.fenneno.mediatork.handler

import com.fenneno.mediatork.api.Request

/**
 * Execute a request and capture the result as Result<T>.
 */
suspend fun <T> Sender.trySend(request: Request<T>): Result<T> =
    try {
        // Catches Exception only, so Errors propagate. CancellationException is an Exception and
        // gets wrapped too.
        Result.success(send(request))
    } catch (e: Exception) {
        Result.failure(e)
    }
