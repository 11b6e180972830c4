/*
 * Maps one manga card from a listing page, and jspoon evaluates every selector inside the card
 * element that JspMangaList matched, so each path is relative to that card.
 */
package com.galdedor.mangaslayer.provider.lekmanga

import pl.droidsonroids.jspoon.annotation.Selector

data class JspManga(
    @Selector(attr = "src", value = "div.tab-thumb.c-image-hover img") var poster: String? = null,
    @Selector(value = "div.post-title h3.h4 a") var title: String? = null,
    @Selector(attr = "href", value = "div.post-title h3.h4 a") var url: String? = null,
    @Selector(value = "div.post-content_item.mg_author div.summary-content a") var author: String? = null,
    @Selector(value = "div.post-content_item.mg_genres div.summary-content a") var genres: List<String>? = null,
    @Selector(value = "div.post-content_item.mg_status div.summary-content") var status: String? = null,
    @Selector(value = "div.summary-content.release-year a") var year: String? = null,
    @Selector(value = "span.font-meta.chapter a") var latestChapter: String? = null,
    @Selector(value = "span.score.font-meta.total_votes") var rating: String? = "0.0",
    @Selector(value = "div.post-content_item.mg_alternative.nofloat div.summary-content") var otherNames: String? = null,
    @Selector(attr = "title", value = "span.c-new-tag a") var addedAt: String? = null
)
