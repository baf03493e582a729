package com.fenneno.mediatork.validator

/**
 * The outcome of a [com.fenneno.mediatork.api.RequestValidator]: valid when it holds no errors.
 */
data class ValidationResult(
    val errors: List<String>
)
