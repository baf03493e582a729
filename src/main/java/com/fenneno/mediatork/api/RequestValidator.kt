package com.fenneno.mediatork.api

import com.fenneno.mediatork.validator.ValidationResult

/**
 * Validates a request and returns a [ValidationResult].
 */
fun interface RequestValidator<TRequest> {
    /**
     * Not suspending, so validation must finish synchronously with no awaiting.
     */
    fun validate(request: TRequest): ValidationResult
}
