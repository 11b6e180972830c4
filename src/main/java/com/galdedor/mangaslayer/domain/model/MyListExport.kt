/*
 * Holds one list entry's id, list type and time added, each nullable.
 */
package com.galdedor.mangaslayer.domain.model

data class MyListExport(
    val nameId: String?,
    val listType: String?,
    val timeAdded: Long?
)
