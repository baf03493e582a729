package com.fenneno.mediatork.notification

import com.fenneno.mediatork.api.Notification
import com.fenneno.mediatork.api.NotificationHandler

/**
 * A no-op handler for notifications.
 */
class SilentMissingNotificationHandler : NotificationHandler<Notification> {
    /**
     * Accepts any Notification and returns immediately, so it never throws.
     */
    override suspend fun handle(notification: Notification) {
        // Intentionally does nothing
    }
}
