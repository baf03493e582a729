package com.fenneno.mediatork.api

/**
 * A pipeline behavior wraps the execution of request handlers.
 * It can be used for cross-cutting concerns like logging, transactions, metrics, etc.
 */
interface PipelineBehavior {
    /**
     * The pipeline stage where this behavior runs. Default: [Stage.Default].
     */
    val stage: Stage get() = Stage.Default

    /**
     * Execution order within the stage. Default: 0.
     */
    val order: Int get() = 0

    /** Conditional execution: skip when false. */
    val isEnabled: Boolean get() = true

    /**
     * Whether this behavior can interact with the given [request]. Defaults to true.
     */
    fun appliesTo(request: Request<*>): Boolean = true
    /**
     * Wraps the next step in the pipeline, allowing for execution before and after the actual handler.
     *
     * @param requestContext Metadata object to add global data
     * @param next The function to invoke the next behavior or the handler if it's the end of the chain.
     * @param request The request that is currently being processed.
     */
    suspend fun <TRequest : Request<TResponse>, TResponse> process(
        requestContext: RequestContext,
        next: suspend (TRequest) -> TResponse,
        request: TRequest
    ): TResponse
}
