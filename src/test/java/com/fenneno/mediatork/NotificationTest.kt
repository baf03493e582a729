/*
 * Tests publish through mediators that hold only Ping handlers, which append their names to a
 * shared log. The log is synchronized so handlers running on other threads can append to it. The
 * tests cover the default, sequential, parallel, continue-on-exception and fire-and-forget
 * strategies, the policy for a missing handler, publishDynamic and otherwise fallback chains.
 * Every test uses a fresh instance, so the log starts empty.
 */
package com.fenneno.mediatork

import com.fenneno.mediatork.api.Mediator
import com.fenneno.mediatork.api.MediatorRegistrar
import com.fenneno.mediatork.api.NotificationHandler
import com.fenneno.mediatork.notification.NotificationPublishStrategy
import com.fenneno.mediatork.notification.SilentMissingNotificationHandler
import com.fenneno.mediatork.notification.otherwise
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.Collections

class NotificationTest {
    private val log: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * recorder only appends its name. thrower appends and then throws with its name as the
     * message, so assertions can tell which handler failed.
     */
    private fun recorder(name: String, order: Int = 0) = notificationHandler<Ping>(order) { log += name }
    private fun thrower(name: String, order: Int = 0) =
        notificationHandler<Ping>(order) { log += name; throw IllegalStateException(name) }

    /**
     * Handlers are registered in argument order; sorting by order happens later, in
     * MediatorImpl.publish.
     */
    private fun mediator(vararg handlers: NotificationHandler<Ping>): Mediator = MediatorFactory.create(
        registrars = listOf(MediatorRegistrar { it.registerNotification(Ping::class, *handlers) }),
        verifyHandlers = false,
    )

    @Test
    fun `publish reaches every handler by default, and in order when sequential`() = runBlocking<Unit> {
        // The handlers are given out of order. The default publish is checked as a set because its
        // order is not asserted, while the sequential run must follow order 1 then 2.
        val mediator = mediator(recorder("second", order = 2), recorder("first", order = 1))
        mediator.publish(Ping("x"))
        assertEquals(setOf("first", "second"), log.toSet())
        log.clear()
        mediator.publish(Ping("x"), NotificationPublishStrategy.SEQUENTIAL)
        assertEquals(listOf("first", "second"), log)
    }

    @Test
    fun `sequential stops at the first throw and parallel rethrows it`() = runBlocking<Unit> {
        val mediator = mediator(thrower("fails", order = 1), recorder("after", order = 2))
        val sequential = assertThrows<IllegalStateException> {
            runBlocking { mediator.publish(Ping("x"), NotificationPublishStrategy.SEQUENTIAL) }
        }
        assertEquals("fails", sequential.message)
        // Only "fails" is logged, which shows that "after" never ran. For the parallel run only
        // the message is checked, because "after" may still run.
        assertEquals(listOf("fails"), log)
        val parallel = assertThrows<IllegalStateException> {
            runBlocking { mediator.publish(Ping("x"), NotificationPublishStrategy.PARALLEL) }
        }
        assertEquals("fails", parallel.message)
    }

    @Test
    fun `continue on exception runs every handler, then throws all failures in order`() {
        // Sorted by order this becomes ok, b, c. All three log, and the aggregate lists b then c
        // in handler order.
        val mediator = mediator(thrower("b", order = 2), recorder("ok", order = 1), thrower("c", order = 3))
        val thrown = assertThrows<AggregateException> {
            runBlocking { mediator.publish(Ping("x"), NotificationPublishStrategy.CONTINUE_ON_EXCEPTION) }
        }
        assertEquals(listOf("ok", "b", "c"), log)
        assertEquals(listOf("b", "c"), thrown.exceptions.map { it.message })
        log.clear()
        val started = CompletableDeferred<Unit>()
        // The first handler suspends forever and never logs. Cancelling the publish must stop the
        // strategy, so "after" stays unlogged: cancellation is not skipped over like a failure.
        val cancelled = mediator(notificationHandler(order = 1) { started.complete(Unit); awaitCancellation() }, recorder("after", order = 2))
        runBlocking {
            val publishing = launch { cancelled.publish(Ping("x"), NotificationPublishStrategy.CONTINUE_ON_EXCEPTION) }
            started.await()
            publishing.cancelAndJoin()
        }
        assertEquals(emptyList<String>(), log)
    }

    @Test
    fun `fire and forget returns without waiting and runs the handlers in the given scope`() = runBlocking<Unit> {
        val release = CompletableDeferred<Unit>()
        val done = CompletableDeferred<String>()
        // The handler waits on release, which is completed only after publish returns. If publish
        // waited for its handlers, this would hang on runBlocking's thread.
        val mediator = mediator(notificationHandler { release.await(); done.complete(it.text) })
        mediator.publish(Ping("later"), NotificationPublishStrategy.fireAndForget(CoroutineScope(Dispatchers.Default)))
        release.complete(Unit)
        assertEquals("later", withTimeout(5_000) { done.await() })
    }

    @Test
    fun `a missing notification handler throws by default or is silent`() = runBlocking<Unit> {
        val thrown = assertThrows<MissingNotificationHandlerException> {
            runBlocking { MediatorFactory.create().publish(Ping("x")) }
        }
        assertEquals("No handler registered for notification 'Ping'", thrown.message)
        // With the silent handler, publishing a notification that has no handlers returns
        // normally.
        MediatorFactory.create(missingNotificationHandler = SilentMissingNotificationHandler()).publish(Ping("x"))
    }

    @Test
    fun `publishDynamic reaches the runtime type's handlers and refuses a non-notification`() = runBlocking<Unit> {
        val mediator = mediator(notificationHandler { log += it.text })
        // The static type is Any, so dispatch must come from the runtime class. A String is not a
        // Notification and is refused with IllegalArgumentException.
        val event: Any = Ping("dynamic")
        mediator.publishDynamic(event)
        assertEquals(listOf("dynamic"), log)
        assertThrows<IllegalArgumentException> { runBlocking { mediator.publishDynamic("text") } }
    }

    @Test
    fun `fallback notification handlers stop at the first success, else throw the last error`() = runBlocking<Unit> {
        // a throws, b succeeds, and the chain stops there, so "never" is not run.
        mediator(thrower("a").otherwise(recorder("b")).otherwise(recorder("never"))).publish(Ping("x"))
        assertEquals(listOf("a", "b"), log)
        val allFail = mediator(thrower("c").otherwise(thrower("d")))
        // When every handler in the chain fails, the last one's exception, "d", propagates.
        assertEquals("d", assertThrows<IllegalStateException> { runBlocking { allFail.publish(Ping("x")) } }.message)
    }
}
