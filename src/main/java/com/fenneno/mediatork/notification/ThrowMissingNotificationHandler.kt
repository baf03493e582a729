/*
 * Supplies a catch-all notification handler that accepts any Notification and always fails with
 * MissingNotificationHandlerException.
 */
package com.fenneno.mediatork.notification

import com.fenneno.mediatork.MissingNotificationHandlerException
import com.fenneno.mediatork.api.Notification
import com.fenneno.mediatork.api.NotificationHandler

/**
 * Fallback handler for notifications without registered handlers.
 *
 * Throws [MissingNotificationHandlerException].
 */
class ThrowMissingNotificationHandler : NotificationHandler<Notification> {
    override suspend fun handle(notification: Notification) {
        // The exception carries the notification's class name, and simpleName is null for
        // anonymous objects, so it falls back to Unknown.
        throw MissingNotificationHandlerException(
            notification::class.simpleName ?: "Unknown"
        )
    }
}
