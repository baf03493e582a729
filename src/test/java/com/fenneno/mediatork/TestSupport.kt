/*
 * Shared fixtures for the mediator tests: request and notification types, adapters that turn
 * lambdas into handler objects, and a behaviour that records how calls pass through a pipeline.
 */
package com.fenneno.mediatork

import com.fenneno.mediatork.api.Mediator
import com.fenneno.mediatork.api.Notification
import com.fenneno.mediatork.api.NotificationHandler
import com.fenneno.mediatork.api.PipelineBehavior
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestContext
import com.fenneno.mediatork.api.RequestHandler
import com.fenneno.mediatork.api.Stage

data class Greet(val name: String) : Request<String>
/**
 * A Request.Unit, so sending a Save yields Unit. Its log travels inside the request for handlers
 * to append to.
 */
data class Save(val log: MutableList<String>) : Request.Unit
data class Ping(val text: String) : Notification

/**
 * Wraps a suspend lambda as a RequestHandler that receives the mediator, the context and the
 * request.
 */
fun <R : Request<T>, T> handler(block: suspend (Mediator, RequestContext, R) -> T) = object : RequestHandler<R, T> {
    override suspend fun handle(mediator: Mediator, requestContext: RequestContext, request: R): T =
        block(mediator, requestContext, request)
}

/**
 * Wraps a lambda as a NotificationHandler whose order is set here, since order drives the sorting
 * in publish.
 */
fun <T : Notification> notificationHandler(order: Int = 0, block: suspend (T) -> Unit) = object : NotificationHandler<T> {
    override val order = order
    override suspend fun handle(notification: T) = block(notification)
}

val greetHandler = handler<Greet, String> { _, _, request -> "Hello, ${request.name}" }

/** A behaviour that writes its name to [log] and to the context's "last" on the way in. */
class Recording(
    private val name: String,
    private val log: MutableList<String>,
    override val stage: Stage = Stage.Default,
    override val order: Int = 0,
    override val isEnabled: Boolean = true,
    private val applies: Boolean = true,
) : PipelineBehavior {
    override fun appliesTo(request: Request<*>) = applies

    override suspend fun <TRequest : Request<TResponse>, TResponse> process(
        requestContext: RequestContext,
        next: suspend (TRequest) -> TResponse,
        request: TRequest
    ): TResponse {
        // Logging before calling next makes the log follow the nesting, outermost first.
        log += name
        // Each behaviour overwrites "last", so after the chain has run it holds the innermost
        // behaviour's name.
        requestContext.put("last", name)
        return next(request)
    }
}
