package com.fenneno.mediatork

/**
 * Base class of the exceptions the mediator throws.
 */
open class MediatorException(
    message: String
) : RuntimeException(message)
