package com.fenneno.mediatork.pipeline.buildin

/**
 * Exception thrown when rate limit is exceeded.
 *
 * @property requestName The name of the request that exceeded the limit
 * @property maxRequests The maximum number of requests allowed
 * @property windowMs The time window in milliseconds
 */
public class RateLimitExceededException(
    public val requestName: String,
    public val maxRequests: Int,
    public val windowMs: Long
) : Exception("Rate limit exceeded for $requestName: max $maxRequests per ${windowMs}ms")
