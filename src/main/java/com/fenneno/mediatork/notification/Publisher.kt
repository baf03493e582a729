package com.fenneno.mediatork.notification

import com.fenneno.mediatork.api.Notification

interface Publisher {
	suspend fun <T : Notification> publish(notification: T)
	suspend fun <T : Notification> publish(notification: T, publisher: NotificationPublishStrategy)

	/**
	 * Dynamic (runtime) notification publishing, for when the concrete type
	 * of the notification isn't known at compile time.
	 * Throws [IllegalArgumentException] if [notification] is not an instance of [Notification].
	 */
	suspend fun publishDynamic(notification: Any) {
		// Once this check passes, notification is smart-cast to Notification. T is fixed to
		// Notification rather than the runtime class.
		require(notification is Notification) {
			"publishDynamic: $notification does not implement Notification"
		}
		// Delegate to the typed API
		publish<Notification>(notification)
	}
}
