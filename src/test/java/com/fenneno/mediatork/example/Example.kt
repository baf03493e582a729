/*
 * A runnable example. One registrar adds a Greet handler, a validator for blank names and two
 * notification handlers. Logging with results wraps every send. The program greets the first
 * argument, prints either the greeting or the validation errors, and then publishes Greeted in
 * either case.
 */
package com.fenneno.mediatork.example

import com.fenneno.mediatork.MediatorFactory
import com.fenneno.mediatork.api.Mediator
import com.fenneno.mediatork.api.MediatorRegistrar
import com.fenneno.mediatork.api.Notification
import com.fenneno.mediatork.api.NotificationHandler
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestContext
import com.fenneno.mediatork.api.RequestHandler
import com.fenneno.mediatork.api.RequestValidator
import com.fenneno.mediatork.pipeline.buildin.LoggingPipelineBehavior
import com.fenneno.mediatork.validator.ValidationException
import com.fenneno.mediatork.validator.ValidationResult
import kotlinx.coroutines.runBlocking

data class Greet(val name: String) : Request<String>

data class Greeted(val name: String) : Notification

class GreetHandler : RequestHandler<Greet, String> {
    override suspend fun handle(mediator: Mediator, requestContext: RequestContext, request: Greet) =
        "Hello, ${request.name}!"
}

class PrintingHandler(private val label: String) : NotificationHandler<Greeted> {
    override suspend fun handle(notification: Greeted) = println("$label got $notification")
}

fun main(args: Array<String>) = runBlocking {
    val mediator = MediatorFactory.create(
        registrars = listOf(MediatorRegistrar { registry ->
            registry.register(Greet::class, GreetHandler())
            // isBlank also rejects names made only of whitespace, not just empty ones.
            registry.registerValidator(Greet::class, RequestValidator { request ->
                ValidationResult(if (request.name.isBlank()) listOf("name must not be empty") else emptyList())
            })
            // Both handlers are appended to Greeted's list, so each receives every Greeted.
            registry.registerNotification(Greeted::class, PrintingHandler("audit"), PrintingHandler("mailer"))
        }),
        pipelineBehaviors = listOf(LoggingPipelineBehavior(logResult = true))
    )

    // With no argument the name is "", which fails validation.
    val name = args.firstOrNull() ?: ""
    try {
        println(mediator.send(Greet(name)))
    } catch (e: ValidationException) {
        println("invalid: ${e.errors}")
    }
    // Validation failures are caught above, so this publish runs even when the greeting was
    // rejected.
    mediator.publish(Greeted(name))
}
