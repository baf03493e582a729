package com.fenneno.mediatork.validator

import com.fenneno.mediatork.MediatorException

/**
 * Thrown when a request fails validation. Holds the errors of every validator of its type.
 */
class ValidationException(
    val errors: List<String>
) : MediatorException(
    "Validation failed: ${errors.joinToString()}"
)
