package com.fenneno.mediatork.api

/**
 * Marker for stream requests returning a flow of values of type [TResponse].
 *
 * Example:
 * ```kotlin
 * class ObserveClicksRequest : StreamRequest<Click>
 * ```
 */
interface StreamRequest<out TResponse>
