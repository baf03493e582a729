package com.fenneno.mediatork

/**
 * Thrown when no handler is registered for a notification type.
 */
class MissingNotificationHandlerException(
    notificationTypeName: String
) : MediatorException(
    "No handler registered for notification '$notificationTypeName'"
)
