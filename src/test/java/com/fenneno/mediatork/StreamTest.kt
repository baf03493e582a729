/*
 * Tests stream requests: the handler's flow with and without behaviours, the way stream behaviours
 * nest, and the exception for a missing stream handler. Count maps to a handler that emits 1..to.
 * Other has no handler, which makes the missing-handler case.
 */
package com.fenneno.mediatork

import com.fenneno.mediatork.api.Mediator
import com.fenneno.mediatork.api.MediatorRegistrar
import com.fenneno.mediatork.api.RequestContext
import com.fenneno.mediatork.api.StreamPipelineBehavior
import com.fenneno.mediatork.api.StreamRequest
import com.fenneno.mediatork.api.StreamRequestHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class StreamTest {
    data class Count(val to: Int) : StreamRequest<Int>
    data class Other(val x: Int) : StreamRequest<Int>

    /** Adds [add] to each value, so the order of wrapping shows in the result. */
    class Add(
        private val add: Int,
        override val order: Int = 0,
        override val isEnabled: Boolean = true,
        private val applies: Boolean = true,
    ) : StreamPipelineBehavior {
        /**
         * The applies flag lets a test include a behaviour that the mediator must filter out.
         */
        override fun appliesTo(request: StreamRequest<*>) = applies
        /**
         * The cast to Int limits Add to streams of Int values, which is all these tests use.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <TRequest : StreamRequest<TResponse>, TResponse> process(
            requestContext: RequestContext,
            next: (TRequest) -> Flow<TResponse>,
            request: TRequest
        ): Flow<TResponse> = next(request).map { (it as Int * 10 + add) as TResponse }
    }

    private val counter = object : StreamRequestHandler<Count, Int> {
        // Count(2) emits 1 then 2.
        override fun handle(mediator: Mediator, requestContext: RequestContext, request: Count) = (1..request.to).asFlow()
    }

    private fun mediator(vararg behaviors: StreamPipelineBehavior) = MediatorFactory.create(
        registrars = listOf(MediatorRegistrar { it.registerStream(Count::class, counter) }),
        streamPipelineBehaviors = behaviors.toList(),
    )

    @Test
    fun `stream gives the handler's flow through the enabled, applying behaviours in order`() = runBlocking<Unit> {
        // With no behaviours, the handler's flow comes back unchanged.
        assertEquals(listOf(1, 2), mediator().stream(Count(2)).toList())
        // The first behaviour wraps the rest, so its +1 comes last: (v * 10 + 2) * 10 + 1.
        val wrapped = mediator(Add(2, order = 1), Add(9, isEnabled = false), Add(8, applies = false), Add(1, order = -1))
        // If Add(9) or Add(8) had run, their digits would appear in the results. Only the enabled,
        // applying pair changes the values: for 1, (1 × 10 + 2) × 10 + 1 = 121.
        assertEquals(listOf(121, 221), wrapped.stream(Count(2)).toList())
    }

    @Test
    fun `a stream request without a handler throws and names the registered ones`() {
        // The throw comes from stream() itself, before any flow is collected.
        val thrown = assertThrows<MissingStreamHandlerException> { mediator().stream(Other(1)) }
        assertEquals("No stream handler registered for 'Other'. Registered: Count", thrown.message)
    }
}
