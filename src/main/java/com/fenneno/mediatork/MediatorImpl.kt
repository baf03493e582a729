/*
 * Routes each call to the handler registered for the exact runtime class of its request or
 * notification. For send and stream, the behaviours that apply are filtered and sorted, then
 * folded right to left around the handler call. The behaviour that sorts first therefore runs
 * outermost, and each one gets a next function that runs the rest of the chain. Every send or
 * stream call makes one fresh RequestContext, which all links of that chain share. For publish,
 * the type's handlers are sorted by order and given to a publish strategy, or to the
 * missing-notification handler when the list is empty.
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
import com.fenneno.mediatork.api.StreamPipelineBehavior
import com.fenneno.mediatork.api.StreamRequest
import com.fenneno.mediatork.api.StreamRequestHandler
import com.fenneno.mediatork.notification.NotificationPublishStrategy
import kotlinx.coroutines.flow.Flow

/**
 * Dispatches requests, streams and notifications to the handlers in [registry], through the
 * enabled behaviours that apply to each request.
 */
@Suppress("UNCHECKED_CAST")
internal class MediatorImpl(
    private val registry: HandlerRegistry,
    private val pipelineBehaviors: List<PipelineBehavior>,
    private val streamPipelineBehaviors: List<StreamPipelineBehavior>,
    private val notificationPublisher: NotificationPublishStrategy,
    private val missingNotificationHandler: NotificationHandler<in Notification>,
    private val missingRequestHandler: RequestHandler<in Request<*>, Any?>
) : Mediator {

    override suspend fun <TRequest : Request<TResult>, TResult> send(request: TRequest): TResult {
        // The lookup uses the exact runtime class, so a handler registered for a supertype is not
        // found. An unregistered type falls back to missingRequestHandler instead of failing here,
        // and its result is cast to TResult unchecked.
        val handler = (registry.getRequestHandlers()[request::class] ?: missingRequestHandler)
            as RequestHandler<TRequest, TResult>
        // One context per send, shared by every behaviour and the handler.
        val requestContext = RequestContext()
        // The handler is handed this mediator, so from inside a handler it can send further
        // requests and publish notifications.
        val handle: suspend (TRequest) -> TResult = { handler.handle(this, requestContext, it) }
        // The first behaviour wraps all the others; the handler is innermost.
        val pipeline = pipelineBehaviors
            .filter { it.isEnabled && it.appliesTo(request) }
            .sortedWith(compareBy({ it.stage.rank() }, { it.order }))
            .foldRight(handle) { behavior, next ->
                val step: suspend (TRequest) -> TResult = { behavior.process(requestContext, next, it) }
                // foldRight starts from the handler and wraps it from the last sorted behaviour
                // outward. Sorted [pre (Pre), d1 (Default, order 1), post (Post, order -50)]
                // becomes pre(d1(post(handler))). Stage therefore outranks order: post still runs
                // innermost despite its order of -50.
                step
            }
        // Calling the outermost step starts the chain. A behaviour that returns without calling
        // next skips the handler, and its value becomes send's result.
        return pipeline(request)
    }

    override fun <TRequest : StreamRequest<TResponse>, TResponse> stream(request: TRequest): Flow<TResponse> {
        // Unlike send, there is no fallback here: a missing stream handler throws at once. The
        // message lists the simple names of the registered types, and types without a simple name
        // are left out.
        val handler = registry.getStreamHandlers()[request::class] as StreamRequestHandler<TRequest, TResponse>?
            ?: throw MissingStreamHandlerException(
                request::class.simpleName ?: "Unknown",
                registry.getStreamHandlers().keys.mapNotNull { it.simpleName }
            )
        val requestContext = RequestContext()
        // The handler is not suspending and returns a Flow, so behaviours wrap and transform flows
        // rather than awaiting a single value.
        val handle: (TRequest) -> Flow<TResponse> = { handler.handle(this, requestContext, it) }
        // Stream behaviours have no stage and are sorted by order alone, then folded as in send,
        // so the lowest order is outermost.
        val pipeline = streamPipelineBehaviors
            .filter { it.isEnabled && it.appliesTo(request) }
            .sortedBy { it.order }
            .foldRight(handle) { behavior, next ->
                { behavior.process(requestContext, next, it) }
            }
        return pipeline(request)
    }

    override suspend fun <T : Notification> publish(notification: T) =
        publish(notification, notificationPublisher)

    override suspend fun <T : Notification> publish(notification: T, publisher: NotificationPublishStrategy) {
        // The runtime class, so a notification published as its supertype still reaches its handlers.
        val handlers = registry.getNotificationHandlers()[notification::class].orEmpty()
            .sortedBy { it.order } as List<NotificationHandler<in T>>
        // An empty list covers both a type that was never registered and one registered with no
        // handlers. Either way missingNotificationHandler receives the notification, and the
        // publisher is never called.
        if (handlers.isEmpty()) {
            missingNotificationHandler.handle(notification)
        } else {
            // How the handlers run, and what happens when one throws, is left entirely to the
            // strategy. The list is already in ascending order.
            publisher.publish(notification, handlers)
        }
    }

    /**
     * These ranks make every Pre behaviour sort before any Default one, whatever the order values
     * are.
     */
    private fun Stage.rank(): Int = when (this) {
        Stage.Pre -> 0
        Stage.Default -> 1
        Stage.Post -> 2
    }
}
