package com.fenneno.mediatork.api

/**
 * Base marker for requests that have a response of type [TResponse].
 *
 * Example:
 * ```kotlin
 * class GetUserRequest(val id: String) : Request<User>
 * ```
 */
interface Request<out TResponse> {
    /**
     * Base marker for requests that return no specific value (i.e., Unit).
     * Extend this for commands that produce no response.
     *
     * Example:
     * ```kotlin
     * class DeleteUserRequest(val id: String) : Request.Unit
     * ```
     */
    interface Unit : Request<kotlin.Unit>
}
