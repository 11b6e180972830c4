/*
 * Bundles search filters, where text and lists default to empty and status defaults to null.
 */
package com.galdedor.mangaslayer.domain.model

data class SearchBody(
    val query: String? = "",
    val years: List<String>? = emptyList(),
    val genres: List<String>? = emptyList(),
    val orderBy: String? = "",
    val status: Int? = null
)
