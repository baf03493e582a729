package com.fenneno.mediatork.notification

import com.fenneno.mediatork.api.Notification
import com.fenneno.mediatork.api.NotificationHandler
import kotlinx.coroutines.CancellationException

/**
 * Composite [NotificationHandler] that tries each wrapped handler in order and
 * returns at the first one that succeeds.
 *
 * @param T The notification type.
 * @property handlers The handlers to try, in the order they were registered.
 */
class FallbackNotificationHandler<T : Notification> internal constructor(
    private val handlers: List<NotificationHandler<in T>>,
) : NotificationHandler<T> {

    /**
     * Calls each handler in order and returns at the first one that succeeds.
     * If every handler fails, rethrows the last exception.
     *
     * @throws Throwable The last exception thrown by a handler after all fallbacks fail.
     */
    override suspend fun handle(notification: T) {
        var lastException: Throwable? = null

        for (handler in handlers) {
            try {
                handler.handle(notification)
                // The first success ends the loop, so later handlers never run.
                return
            } catch (e: CancellationException) {
                // Cancellation is no handler failure: it is rethrown and no fallback runs.
                throw e
            } catch (t: Throwable) {
                // Only the most recent failure is kept. Earlier exceptions are dropped, so the
                // caller sees just the last handler's error.
                lastException = t
            }
        }

        // lastException is null here only when the list is empty, because any handler that ran
        // without returning must have thrown.
        throw lastException ?: IllegalStateException("FallbackNotificationHandler has no handlers")
    }

    /**
     * Builds a new instance over a new list, leaving this one unchanged. Chained otherwise() calls
     * therefore extend one flat list instead of nesting wrappers.
     */
    internal fun withFallback(handler: NotificationHandler<in T>): FallbackNotificationHandler<T> =
        FallbackNotificationHandler(handlers + handler)
}

/**
 * Appends [fallback] as the next handler to try if this handler throws.
 *
 * Chain multiple calls to build longer fallback chains:
 * ```
 * primaryHandler
 *     .otherwise(secondHandler)
 *     .otherwise(thirdHandler)
 * ```
 *
 * @receiver The primary handler (fallback chain builder).
 * @param fallback The handler to try if the receiver fails.
 * @return A [FallbackNotificationHandler] that tries this receiver first, then [fallback].
 */
@Suppress("UNCHECKED_CAST")
fun <T : Notification> NotificationHandler<in T>.otherwise(
    fallback: NotificationHandler<in T>,
): FallbackNotificationHandler<T> = when (this) {
    is FallbackNotificationHandler<*> -> (this as FallbackNotificationHandler<T>).withFallback(fallback)
    else -> FallbackNotificationHandler(listOf<NotificationHandler<in T>>(this, fallback))
}
