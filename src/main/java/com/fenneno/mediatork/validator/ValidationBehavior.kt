/*
 * A Pre-stage behaviour that applies only to request types that have validators. It calls each of
 * them and concatenates their errors in registration order. Any error at all throws before next,
 * so later behaviours and the handler do not run.
 */
package com.fenneno.mediatork.validator

import com.fenneno.mediatork.api.PipelineBehavior
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestContext
import com.fenneno.mediatork.api.RequestValidator
import com.fenneno.mediatork.api.Stage
import kotlin.reflect.KClass

/**
 * Runs the validators registered for a request's type before the request goes on.
 * Every validator runs; their errors are gathered into one [ValidationException].
 */
class ValidationBehavior(
    private val validators: Map<KClass<*>, List<RequestValidator<*>>>
) : PipelineBehavior {
    /**
     * Pre stage, so validation runs outside Default and Post behaviours in MediatorImpl's sort.
     */
    override val stage: Stage get() = Stage.Pre

    /**
     * Matching is by exact runtime class, so a subclass of a validated request type is not
     * validated.
     */
    override fun appliesTo(request: Request<*>): Boolean = validators.containsKey(request::class)

    @Suppress("UNCHECKED_CAST")
    override suspend fun <TRequest : Request<TResponse>, TResponse> process(
        requestContext: RequestContext,
        next: suspend (TRequest) -> TResponse,
        request: TRequest
    ): TResponse {
        // For Greet(""), the two validators in RequestTest yield "name is empty" then "name is
        // short", in that order.
        val errors = validators[request::class].orEmpty().flatMap { validator ->
            (validator as RequestValidator<TRequest>).validate(request).errors
        }
        if (errors.isNotEmpty()) {
            throw ValidationException(errors)
        }
        return next(request)
    }
}
