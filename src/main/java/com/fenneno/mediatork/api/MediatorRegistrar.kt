package com.fenneno.mediatork.api

import com.fenneno.mediatork.HandlerRegistry

/**
 * A fun interface, so a registrar can be passed as a lambda taking the registry.
 */
fun interface MediatorRegistrar {
    /**
     * Dynamically register handlers into the provided [HandlerRegistry].
     *
     * @param registry the registry to register handlers into
     */
    fun register(registry: HandlerRegistry)
}
