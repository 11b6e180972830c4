/*
 * Immutable record pairing a status and version string with a numeric timestamp.
 */
package com.galdedor.mangaslayer.data.model

data class Health(
    val status: String,
    val version: String,
    val timestamp: Long
)
