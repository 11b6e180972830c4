/*
 * Holds one chapter link: jspoon fills name from the anchor text and url from its href.
 */
package com.galdedor.mangaslayer.provider.lekmanga

import pl.droidsonroids.jspoon.annotation.Selector

data class JspChapter(
    var id: Int? = null,
    @Selector(value = "a") var name: String? = null,
    @Selector(attr = "href", value = "a") var url: String? = null
)
