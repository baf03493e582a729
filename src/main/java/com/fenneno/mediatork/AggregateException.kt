package com.fenneno.mediatork

/**
 * Thrown after every notification handler ran when one or more of them failed.
 *
 * @property exceptions The failures, in handler order.
 */
class AggregateException(
    val exceptions: List<Throwable>
) : MediatorException(
    "${exceptions.size} notification handler(s) failed: ${exceptions.joinToString { it.message ?: it.toString() }}"
)
