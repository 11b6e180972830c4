/*
 * Parses a listing page, and each matching row div becomes one JspManga.
 */
package com.galdedor.mangaslayer.provider.lekmanga

import pl.droidsonroids.jspoon.annotation.Selector

data class JspMangaList(@Selector(value = "div.row.c-tabs-item__content") var manga: List<JspManga>? = null)
