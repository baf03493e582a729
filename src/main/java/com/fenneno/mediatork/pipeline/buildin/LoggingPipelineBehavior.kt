package com.fenneno.mediatork.pipeline.buildin

import com.fenneno.mediatork.api.PipelineBehavior
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestContext
import com.fenneno.mediatork.api.Stage

/**
 * The logging pipeline. It logs the name of the request (and optionally
 * its result) before and after it goes through the pipeline.
 */
public class LoggingPipelineBehavior(
    public val logger: (String) -> Unit = ::println,
    public val logResult: Boolean = false,
    override val order: Int = -100
) : PipelineBehavior {
    override suspend fun <TRequest : Request<TResult>, TResult> process(
        requestContext: RequestContext,
        next: suspend (TRequest) -> TResult,
        request: TRequest
    ): TResult {
        // simpleName is null for anonymous classes, so those requests are logged as
        // UnknownRequest.
        val requestName = request::class.simpleName ?: "UnknownRequest"

        logger("→ $requestName")

        // If next throws, the exception propagates and no exit line is logged.
        val result = next(request)

        if (logResult) {
            logger("← $requestName result=$result")
        } else {
            logger("← $requestName")
        }

        return result
    }
}
