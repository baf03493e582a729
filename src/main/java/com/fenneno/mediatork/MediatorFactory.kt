/*
 * Builds Mediator instances. The registrar-based create fills a fresh HandlerRegistry, optionally
 * reports unregistered types, then hands off to the registry-based create. That overload assembles
 * the behavior list and passes the same registry object to MediatorImpl.
 */
package com.fenneno.mediatork

import com.fenneno.mediatork.api.Mediator
import com.fenneno.mediatork.api.MediatorRegistrar
import com.fenneno.mediatork.api.Notification
import com.fenneno.mediatork.api.NotificationHandler
import com.fenneno.mediatork.api.PipelineBehavior
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestHandler
import com.fenneno.mediatork.api.StreamPipelineBehavior
import com.fenneno.mediatork.handler.ThrowMissingRequestHandler
import com.fenneno.mediatork.notification.NotificationPublishStrategy
import com.fenneno.mediatork.notification.ThrowMissingNotificationHandler
import com.fenneno.mediatork.validator.ValidationBehavior

object MediatorFactory {

    /**
     * Builds a [HandlerRegistry] from the given registrars, then delegates to the core factory.
     */
    fun create(
        registrars: List<MediatorRegistrar> = emptyList(),
        pipelineBehaviors: List<PipelineBehavior> = emptyList(),
        streamPipelineBehaviors: List<StreamPipelineBehavior> = emptyList(),
        notificationPublisher: NotificationPublishStrategy = NotificationPublishStrategy.ParallelNotificationPublisher(),
        verifyHandlers: Boolean = true,
        missingNotificationHandler: NotificationHandler<in Notification> = ThrowMissingNotificationHandler(),
        missingRequestHandler: RequestHandler<in Request<*>, Any?> = ThrowMissingRequestHandler()
    ): Mediator {
        // A new registry is made on each call, so mediators built by separate calls share no
        // registrations.
        val registry = HandlerRegistry()
        // Registrars run in list order against the same registry; an empty list leaves the
        // registry empty.
        registrars.forEach { registrar -> registrar.register(registry) }

        if (verifyHandlers) {
            // Warnings go to standard output through println and construction continues, so
            // verification reports gaps but never stops creation.
            registry.verify { typeName ->
                println("MEDIATOR WARNING: No handler registered for '$typeName'")
            }
        }

        // verifyHandlers is not forwarded; the registry-based overload never verifies, so callers
        // who pass a registry directly get no check unless they call verify themselves.
        return create(
            registry = registry,
            pipelineBehaviors = pipelineBehaviors,
            streamPipelineBehaviors = streamPipelineBehaviors,
            notificationPublisher = notificationPublisher,
            missingNotificationHandler = missingNotificationHandler,
            missingRequestHandler = missingRequestHandler
        )
    }

    /**
     * Core factory — takes a pre-populated [HandlerRegistry] directly.
     * Automatically wires in ValidationBehavior if the registry has any validators.
     */
    fun create(
        registry: HandlerRegistry,
        pipelineBehaviors: List<PipelineBehavior> = emptyList(),
        streamPipelineBehaviors: List<StreamPipelineBehavior> = emptyList(),
        notificationPublisher: NotificationPublishStrategy = NotificationPublishStrategy.ParallelNotificationPublisher(),
        missingNotificationHandler: NotificationHandler<in Notification> = ThrowMissingNotificationHandler(),
        missingRequestHandler: RequestHandler<in Request<*>, Any?> = ThrowMissingRequestHandler()
    ): Mediator {
        // Put ValidationBehavior first when the registry holds any validators
        val handlerValidators = registry.anyValidators()
        // Example: with validators present and two caller behaviors, allBehaviors holds three
        // entries with ValidationBehavior at index 0; with no validators it is the caller's list
        // unchanged.
        val allBehaviors = if (handlerValidators.isNotEmpty()) {
            // One ValidationBehavior wraps all validators rather than one behavior per validator.
            listOf(ValidationBehavior(handlerValidators)) + pipelineBehaviors
        } else {
            pipelineBehaviors
        }

        // Stream requests get only the caller's stream behaviors, because validation is added to
        // the non-stream list alone.
        return MediatorImpl(
            registry = registry,
            pipelineBehaviors = allBehaviors,
            streamPipelineBehaviors = streamPipelineBehaviors,
            notificationPublisher = notificationPublisher,
            missingNotificationHandler = missingNotificationHandler,
            missingRequestHandler = missingRequestHandler
        )
    }
}
