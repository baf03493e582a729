/*
 * Tests send through MediatorFactory. They cover handler results, the order and filtering of
 * behaviours, reentrant calls from inside handlers, trySend, policies for a missing handler,
 * otherwise chains, validators and the built-in logging and authorization behaviours. They also
 * cover the warnings for registered types that have no handler.
 */
package com.fenneno.mediatork

import com.fenneno.mediatork.api.MediatorRegistrar
import com.fenneno.mediatork.api.PipelineBehavior
import com.fenneno.mediatork.api.Request
import com.fenneno.mediatork.api.RequestValidator
import com.fenneno.mediatork.api.Stage
import com.fenneno.mediatork.handler.SilentMissingRequestHandler
import com.fenneno.mediatork.handler.otherwise
import com.fenneno.mediatork.handler.trySend
import com.fenneno.mediatork.pipeline.buildin.AuthenticatedRequest
import com.fenneno.mediatork.pipeline.buildin.AuthorizationPipelineBehavior
import com.fenneno.mediatork.pipeline.buildin.LoggingPipelineBehavior
import com.fenneno.mediatork.validator.ValidationException
import com.fenneno.mediatork.validator.ValidationResult
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class RequestTest {
    /**
     * By default the mediator registers only Greet with greetHandler, and any behaviours passed in
     * become its pipeline.
     */
    private fun mediator(vararg behaviors: PipelineBehavior, register: MediatorRegistrar = MediatorRegistrar {
        it.register(Greet::class, greetHandler)
    }) = MediatorFactory.create(registrars = listOf(register), pipelineBehaviors = behaviors.toList())

    @Test
    fun `create from registrars warns for each type without a handler`() {
        val out = ByteArrayOutputStream()
        val original = System.out
        // System.out is swapped to capture the warning and restored in finally, so a failing
        // create cannot leave it redirected.
        System.setOut(PrintStream(out, true))
        try {
            MediatorFactory.create(registrars = listOf(
                MediatorRegistrar { it.registerNotification(Ping::class) },
                MediatorRegistrar { it.register(Greet::class, greetHandler) },
            ))
        } finally {
            System.setOut(original)
        }
        // Only Ping is warned about, because Greet has a handler. Exactly one line is expected.
        assertEquals("MEDIATOR WARNING: No handler registered for 'Ping'", out.toString().trim())
    }

    @Test
    fun `verify calls back only for registered types without a handler`() {
        val registry = HandlerRegistry()
        registry.register(Greet::class, greetHandler)
        registry.registerNotification(Ping::class)
        val missing = mutableListOf<String>()
        // verify is called back with the name of each registered type that has no handler. Ping
        // was registered with none.
        registry.verify { missing += it }
        assertEquals(listOf("Ping"), missing)
        registry.registerNotification(Ping::class, notificationHandler<Ping> {})
        missing.clear()
        // Once Ping has a handler, nothing is reported.
        registry.verify { missing += it }
        assertEquals(emptyList<String>(), missing)
    }

    @Test
    fun `send returns the handler's result and a Unit command returns Unit`() = runBlocking<Unit> {
        val mediator = mediator(register = {
            it.register(Greet::class, greetHandler)
            it.register(Save::class, handler<Save, Unit> { _, _, request -> request.log += "saved" })
        })
        assertEquals("Hello, Ann", mediator.send(Greet("Ann")))
        val log = mutableListOf<String>()
        // Save is a Request.Unit, so send gives back the Unit instance itself.
        assertSame(Unit, mediator.send(Save(log)))
        assertEquals(listOf("saved"), log)
    }

    @Test
    fun `behaviours run by stage then order, skip disabled and non-applying ones, and share the context`() = runBlocking<Unit> {
        val log = mutableListOf<String>()
        val mediator = mediator(
            Recording("post", log, Stage.Post, order = -50),
            Recording("default 2", log, order = 2),
            Recording("disabled", log, Stage.Pre, isEnabled = false),
            Recording("default 1", log, order = 1),
            Recording("pre", log, Stage.Pre, order = 9),
            Recording("not applying", log, Stage.Post, applies = false),
            register = {
                it.register(Greet::class, handler<Greet, String> { _, context, _ -> context.getMetaDate<String>("last")!! })
            },
        )
        // Behaviours write "last" on the way in, so the innermost behaviour, post, wins. The
        // handler returns that value, which shows that the context reaches the handler.
        assertEquals("post", mediator.send(Greet("x")))
        // The disabled and non-applying behaviours are absent. Pre(9) runs before Default(1) and
        // Default(2), and Post(-50) runs last despite its low order.
        assertEquals(listOf("pre", "default 1", "default 2", "post"), log)
    }

    @Test
    fun `a handler sends and publishes through the mediator it is handed`() = runBlocking<Unit> {
        val published = mutableListOf<String>()
        val mediator = mediator(register = {
            it.register(Greet::class, greetHandler)
            it.register(Save::class, handler<Save, Unit> { mediator, _, request ->
                request.log += mediator.send(Greet("Bo"))
                mediator.publish(Ping("saved"))
            })
            it.registerNotification(Ping::class, notificationHandler<Ping> { published += it.text })
        })
        val log = mutableListOf<String>()
        mediator.send(Save(log))
        // The nested send's result lands in the Save request's own log.
        assertEquals(listOf("Hello, Bo"), log)
        assertEquals(listOf("saved"), published)
    }

    @Test
    fun `trySend wraps the result or the handler's exception`() = runBlocking<Unit> {
        val failure = IllegalStateException("down")
        val mediator = mediator(register = {
            it.register(Greet::class, greetHandler)
            it.register(Save::class, handler<Save, Unit> { _, _, _ -> throw failure })
        })
        assertEquals(Result.success("Hello, Cy"), mediator.trySend(Greet("Cy")))
        // A failure is wrapped as the very same exception instance, not as a copy.
        assertSame(failure, mediator.trySend(Save(mutableListOf())).exceptionOrNull())
    }

    @Test
    fun `a missing request handler throws by default or gives the silent default`() = runBlocking<Unit> {
        // With register = {}, no Greet handler exists, so the default missing-handler policy
        // throws.
        val thrown = assertThrows<MissingHandlerException> { runBlocking { mediator(register = {}).send(Greet("x")) } }
        assertEquals("No handler registered for 'Greet'", thrown.message)
        // The silent policy returns its given value in place of any handler result.
        val silent = MediatorFactory.create(missingRequestHandler = SilentMissingRequestHandler("none"))
        assertEquals("none", silent.send(Greet("x")))
    }

    @Test
    fun `fallback handlers give the first success, else the last error`() = runBlocking<Unit> {
        val calls = mutableListOf<String>()
        fun failing(name: String) = handler<Greet, String> { _, _, _ -> calls += name; throw IllegalStateException(name) }
        val mediator = mediator(register = {
            it.register(Greet::class, failing("a").otherwise(greetHandler).otherwise(failing("never")))
        })
        assertEquals("Hello, Di", mediator.send(Greet("Di")))
        // Only "a" is recorded: greetHandler succeeded, so "never" was not called.
        assertEquals(listOf("a"), calls)
        val allFail = mediator(register = { it.register(Greet::class, failing("b").otherwise(failing("c"))) })
        // When every handler fails, the last error, "c", propagates.
        assertEquals("c", assertThrows<IllegalStateException> { runBlocking { allFail.send(Greet("x")) } }.message)
    }

    @Test
    fun `validators from a filled registry stop an invalid request with every error`() = runBlocking<Unit> {
        val reached = mutableListOf<String>()
        val registry = HandlerRegistry()
        registry.register(Greet::class, handler<Greet, String> { _, _, request -> reached += request.name; "ok" })
        registry.registerValidator(Greet::class, RequestValidator { request ->
            ValidationResult(if (request.name.isEmpty()) listOf("name is empty") else emptyList())
        })
        registry.registerValidator(Greet::class, RequestValidator { request ->
            ValidationResult(if (request.name.length < 2) listOf("name is short") else emptyList())
        })
        // A filled registry is passed straight in. Its validators run through validation in the
        // pipeline.
        val mediator = MediatorFactory.create(registry = registry)
        val thrown = assertThrows<ValidationException> { runBlocking { mediator.send(Greet("")) } }
        assertEquals(listOf("name is empty", "name is short"), thrown.errors)
        // The validators rejected the request, so the handler never ran.
        assertEquals(emptyList<String>(), reached)
        // "Ed" has length 2, so it passes both checks.
        assertEquals("ok", mediator.send(Greet("Ed")))
        assertEquals(listOf("Ed"), reached)
    }

    @Test
    fun `logging writes the request name before and after, with the result when asked`() = runBlocking<Unit> {
        val lines = mutableListOf<String>()
        mediator(LoggingPipelineBehavior(logger = { lines += it })).send(Greet("Fa"))
        mediator(LoggingPipelineBehavior(logger = { lines += it }, logResult = true)).send(Greet("Fa"))
        // Logging writes one line on the way in and one on the way out. The result is added only
        // with logResult = true.
        assertEquals(listOf("→ Greet", "← Greet", "→ Greet", "← Greet result=Hello, Fa"), lines)
    }

    @Test
    fun `authorization runs only for authenticated requests and a throw stops the request`() = runBlocking<Unit> {
        data class Secret(val user: String) : Request<String>, AuthenticatedRequest
        val checked = mutableListOf<Any>()
        val mediator = mediator(AuthorizationPipelineBehavior { _, request ->
            checked += request
            // Only Secret implements AuthenticatedRequest, so the cast succeeds whenever the check
            // is called.
            if ((request as Secret).user != "admin") throw SecurityException("denied")
        }, register = {
            it.register(Greet::class, greetHandler)
            it.register(Secret::class, handler<Secret, String> { _, _, _ -> "secret" })
        })
        assertEquals("Hello, Gu", mediator.send(Greet("Gu")))
        // Greet is not authenticated, so the check was skipped.
        assertEquals(emptyList<Any>(), checked)
        assertEquals("secret", mediator.send(Secret("admin")))
        assertThrows<SecurityException> { runBlocking { mediator.send(Secret("guest")) } }
        // The check saw both requests, and its throw for guest stopped the send.
        assertEquals(listOf<Any>(Secret("admin"), Secret("guest")), checked)
    }
}
