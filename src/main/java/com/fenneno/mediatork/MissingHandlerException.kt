package com.fenneno.mediatork

/**
 * Thrown when no handler is registered for a request type.
 */
class MissingHandlerException(
    requestTypeName: String,
    registered: Collection<String> = emptyList()
) : MediatorException(
    buildString {
        append("No handler registered for '$requestTypeName'")
        /**
         * Omitted when empty, e.g. "No handler registered for 'Foo'. Registered: Bar, Baz".
         */
        if (registered.isNotEmpty()) {
            append(". Registered: ${registered.joinToString()}")
        }
    }
)
