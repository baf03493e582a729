package com.fenneno.mediatork

/**
 * Thrown when no handler is registered for a streaming request type.
 */
class MissingStreamHandlerException(
    requestTypeName: String,
    registered: Collection<String> = emptyList()
) : MediatorException(
    buildString {
        append("No stream handler registered for '$requestTypeName'")
        /**
         * Omitted when empty, e.g. "No stream handler registered for 'Foo'. Registered: Bar, Baz".
         */
        if (registered.isNotEmpty()) {
            append(". Registered: ${registered.joinToString()}")
        }
    }
)
