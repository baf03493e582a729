package com.fenneno.mediatork

import com.fenneno.mediatork.api.Notification
import com.fenneno.mediatork.api.NotificationHandler
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestHandler
import com.fenneno.mediatork.api.RequestValidator
import com.fenneno.mediatork.api.StreamRequest
import com.fenneno.mediatork.api.StreamRequestHandler
import kotlin.reflect.KClass

/**
 * Holds the handlers and validators that registrars write into, keyed by request or notification
 * type.
 */
class HandlerRegistry {
    private val requestHandlers = mutableMapOf<KClass<*>, RequestHandler<*, *>>()
    private val streamHandlers = mutableMapOf<KClass<*>, StreamRequestHandler<*, *>>()
    private val notificationHandlers = mutableMapOf<KClass<*>, MutableList<NotificationHandler<*>>>()
    private val validators = mutableMapOf<KClass<*>, MutableList<RequestValidator<*>>>()

    /**
     * One handler per request type: a later registration replaces the earlier one.
     */
    fun <TRequest : Request<TResult>, TResult> register(
        requestType: KClass<TRequest>,
        handler: RequestHandler<TRequest, TResult>
    ) {
        requestHandlers[requestType] = handler
    }

    /**
     * One stream handler per stream request type: a later registration replaces the earlier one.
     */
    fun <TRequest : StreamRequest<TResponse>, TResponse> registerStream(
        requestType: KClass<TRequest>,
        handler: StreamRequestHandler<TRequest, TResponse>
    ) {
        streamHandlers[requestType] = handler
    }

    /**
     * Appends handlers. A type registered with none stays listed, so [verify] reports it.
     */
    fun <T : Notification> registerNotification(
        notificationType: KClass<T>,
        vararg handlers: NotificationHandler<in T>
    ) {
        notificationHandlers.getOrPut(notificationType) { mutableListOf() }.addAll(handlers)
    }

    fun <TRequest : Request<*>> registerValidator(
        requestType: KClass<TRequest>,
        validator: RequestValidator<in TRequest>
    ) {
        validators.getOrPut(requestType) { mutableListOf() }.add(validator)
    }

    fun getRequestHandlers(): Map<KClass<*>, RequestHandler<*, *>> = requestHandlers

    fun getStreamHandlers(): Map<KClass<*>, StreamRequestHandler<*, *>> = streamHandlers

    fun getNotificationHandlers(): Map<KClass<*>, List<NotificationHandler<*>>> = notificationHandlers

    fun hasHandler(requestType: KClass<*>): Boolean = requestType in requestHandlers

    fun hasStreamHandler(requestType: KClass<*>): Boolean = requestType in streamHandlers

    fun hasNotificationHandler(notificationType: KClass<*>): Boolean =
        !notificationHandlers[notificationType].isNullOrEmpty()

    /**
     * The validators of each request type; empty when none are registered.
     */
    fun anyValidators(): Map<KClass<*>, List<RequestValidator<*>>> = validators
}
