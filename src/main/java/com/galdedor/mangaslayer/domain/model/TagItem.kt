/*
 * Models one sealed type covering category entries and tags, so a when over it must handle both.
 */
package com.galdedor.mangaslayer.domain.model

sealed class TagItem {
    data class Category(val name: String?) : TagItem()
    /**
     * Only isSelected is var, so selection can change in place without copying.
     */
    data class Tag(
        val id: Int?,
        val name: String,
        val category: String,
        val description: String,
        var isSelected: Boolean = false
    ) : TagItem()
}
