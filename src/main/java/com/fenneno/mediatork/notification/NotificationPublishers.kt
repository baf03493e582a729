package com.fenneno.mediatork.notification

/**
 * Common publisher strategies are available via [NotificationPublishStrategy.Companion]:
 * - [NotificationPublishStrategy.DEFAULT] / [NotificationPublishStrategy.PARALLEL]
 * - [NotificationPublishStrategy.SEQUENTIAL]
 * - [NotificationPublishStrategy.CONTINUE_ON_EXCEPTION]
 * - [NotificationPublishStrategy.fireAndForget]
 *
 * How to use:
 * - Pass a strategy to `Publisher.publish`:
 *   publisher.publish(MyEvent())
 *   publisher.publish(MyEvent(), NotificationPublishStrategy.SEQUENTIAL)
 *   publisher.publish(MyEvent(), NotificationPublishStrategy.CONTINUE_ON_EXCEPTION)
 *   publisher.publish(MyEvent(), NotificationPublishStrategy.fireAndForget(myScope))
 *
 * Notes:
 * - The fireAndForget strategy requires a [kotlinx.coroutines.CoroutineScope]. It launches
 *   handlers in the provided scope and does not wait nor propagate exceptions to the caller.
 * - CONTINUE_ON_EXCEPTION collects exceptions thrown by handlers into an [AggregateException]
 *   and throws it after attempting all handlers.
 * - SEQUENTIAL/PARALLEL rethrow the first handler exception (fail-fast).
 */
