/*
 * Pairs an optional integer newId with an optional string oldId, both defaulting to null.
 */
package com.galdedor.mangaslayer.data.model.user

data class Migration(
    val newId: Int? = null,
    val oldId: String? = null
)
