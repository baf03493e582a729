package com.fenneno.mediatork.api

import kotlinx.coroutines.flow.Flow

/**
 * Interceptors for stream pipelines.
 */
interface StreamPipelineBehavior {
    /**
     * Execution order. Default: 0.
     */
    val order: Int get() = 0

    /** Conditional execution: skip when false. */
    val isEnabled: Boolean get() = true

    /**
     * Whether this behavior can interact with the given [request]. Defaults to true.
     */
    fun appliesTo(request: StreamRequest<*>): Boolean = true
    /**
     * Wraps the next step in the stream pipeline.
     *
     * @param requestContext Metadata holder.
     * @param next The function to invoke the next behavior or the stream handler.
     * @param request The stream request.
     */
    fun <TRequest : StreamRequest<TResponse>, TResponse> process(
        requestContext: RequestContext,
        next: (TRequest) -> Flow<TResponse>,
        request: TRequest
    ): Flow<TResponse>
}
