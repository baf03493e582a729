package com.fenneno.mediatork

/**
 * Verify that all requests and notifications have registered handlers.
 *
 * Call at startup to catch missing handlers early in development.
 *
 * ```
 * registry.verify { typeName ->
 *     logger.warn("No handler registered for $typeName")
 * }
 * ```
 *
 * @param onMissingHandler Callback invoked for each request, stream request or notification type missing a handler.
 */
fun HandlerRegistry.verify(
    onMissingHandler: (typeName: String) -> Unit = {}
) {
    // Check request handlers
    getRequestHandlers().keys.forEach { requestType ->
        if (!hasHandler(requestType)) {
            // simpleName is null for anonymous types, so a fixed label is reported instead. Types
            // with the same simple name from different packages give the same text.
            onMissingHandler(requestType.simpleName ?: "UnknownRequest")
        }
    }

    // Check stream handlers
    getStreamHandlers().keys.forEach { requestType ->
        if (!hasStreamHandler(requestType)) {
            onMissingHandler(requestType.simpleName ?: "UnknownStreamRequest")
        }
    }

    // Check notification handlers
    getNotificationHandlers().keys.forEach { notificationType ->
        if (!hasNotificationHandler(notificationType)) {
            onMissingHandler(notificationType.simpleName ?: "UnknownNotification")
        }
    }
}
