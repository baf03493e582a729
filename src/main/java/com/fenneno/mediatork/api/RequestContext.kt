/*
 * Holds per-request key-value metadata that handlers and pipeline behaviors can share.
 */
package com.fenneno.mediatork.api

class RequestContext {
    private val metadata = mutableMapOf<String, Any?>()

    fun <T> getMetaDate(key: String): T? {
        // Returns null both for a missing key and for a key stored with a null value.
        return metadata[key] as? T?
    }

    fun put(key: String, value: Any?) {
        // Putting an existing key replaces its earlier value.
        metadata[key] = value
    }
}
