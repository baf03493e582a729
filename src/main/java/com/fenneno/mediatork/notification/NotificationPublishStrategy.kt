/*
 * Delivers one notification to a list of handlers in one of four ways, picked by passing a
 * strategy instance. Sequential runs handlers in list order and stops at the first exception.
 * Parallel runs each handler in a child coroutine and waits for all of them. Continue-on-exception
 * runs every handler and collects the failures. Fire-and-forget launches handlers into an outside
 * scope and returns without waiting.
 */
package com.fenneno.mediatork.notification

import com.fenneno.mediatork.AggregateException
import com.fenneno.mediatork.api.Notification
import com.fenneno.mediatork.api.NotificationHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

interface NotificationPublishStrategy {

    suspend fun <T : Notification> publish(notification: T, handlers: List<NotificationHandler<in T>>)

    class SequentialNotificationPublisher : NotificationPublishStrategy {
        override suspend fun <T : Notification> publish(
            notification: T,
            handlers: List<NotificationHandler<in T>>
        ) {
            // An empty list returns at once; if a handler throws, the exception propagates to the
            // caller and later handlers are skipped.
            for (handler in handlers) {
                handler.handle(notification)
            }
        }
    }

    class ParallelNotificationPublisher : NotificationPublishStrategy {
        override suspend fun <T : Notification> publish(
            notification: T,
            handlers: List<NotificationHandler<in T>>
        ) = coroutineScope {
            // If one child throws, coroutineScope cancels the remaining children and rethrows that
            // exception after they finish; with no handlers it returns immediately.
            handlers.map { handler ->
                launch { handler.handle(notification) }
            }.joinAll()
        }
    }

    class ContinueOnExceptionNotificationPublisher : NotificationPublishStrategy {
        override suspend fun <T : Notification> publish(
            notification: T,
            handlers: List<NotificationHandler<in T>>
        ) {
            // Every handler is attempted. The call throws only if at least one handler failed, and
            // the failures keep handler order. Cancellation is rethrown at once and stops the loop.
            val exceptions = mutableListOf<Throwable>()
            for (handler in handlers) {
                try {
                    handler.handle(notification)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    exceptions.add(e)
                }
            }
            if (exceptions.isNotEmpty()) {
                throw AggregateException(exceptions)
            }
        }
    }

    /**
     * Fire-and-forget strategy that launches each handler in the provided [CoroutineScope].
     * Does NOT wait for handlers to complete and does NOT propagate exceptions to the caller.
     */
    class FireAndForgetNotificationPublisher(
        private val scope: CoroutineScope
    ) : NotificationPublishStrategy {
        override suspend fun <T : Notification> publish(
            notification: T,
            handlers: List<NotificationHandler<in T>>
        ) {
            // The launched Jobs are discarded, so the caller cannot join or cancel single
            // handlers, while cancelling the given scope cancels them all.
            handlers.forEach { handler ->
                scope.launch { handler.handle(notification) }
            }
        }
    }

    companion object {
        val SEQUENTIAL: NotificationPublishStrategy = SequentialNotificationPublisher()
        val PARALLEL: NotificationPublishStrategy = ParallelNotificationPublisher()
        /**
         * DEFAULT is a separate instance from PARALLEL, so the two behave the same but are not
         * identical by reference.
         */
        val DEFAULT: NotificationPublishStrategy = ParallelNotificationPublisher()
        val CONTINUE_ON_EXCEPTION: NotificationPublishStrategy = ContinueOnExceptionNotificationPublisher()
        /**
         * Each call creates a new publisher bound to the given scope.
         */
        fun fireAndForget(scope: CoroutineScope): NotificationPublishStrategy =
            FireAndForgetNotificationPublisher(scope)
    }
}
