package com.fenneno.mediatork.api

/**
 * Handles a specific notification type.
 */
interface NotificationHandler<T : Notification> {
    /**
     * Execution order for this handler.
     * Default is 0.
     */
    val order: Int get() = 0

    /**
     * Being suspend, handle can only run inside a coroutine or another suspend function.
     */
    suspend fun handle(notification: T)
}
