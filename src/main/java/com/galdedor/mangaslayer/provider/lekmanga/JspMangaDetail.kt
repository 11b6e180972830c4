/*
 * Maps a manga's detail page into one object. Fields with attr read that attribute, and the rest
 * read element text. The chapter list is parsed item by item into JspChapter objects.
 */
package com.galdedor.mangaslayer.provider.lekmanga

import pl.droidsonroids.jspoon.annotation.Selector

data class JspMangaDetail(
    @Selector(attr = "value", value = "input.rating-post-id") var id: String? = null,
    @Selector(attr = "href", value = "div.summary_image a") var url: String? = null,
    @Selector(attr = "src", value = "div.summary_image img") var poster: String? = null,
    @Selector(value = "div.post-title h1") var title: String? = null,
    @Selector(value = "div.summary__content h5, div.summary__content p") var overview: String? = null,
    @Selector(value = "span.score.font-meta.total_votes") var averageRate: String? = null,
    @Selector(value = "div.post-content_item:contains(اسماء اخرى) div.summary-content") var otherNames: String? = null,
    @Selector(value = "div.author-content a") var writer: String? = null,
    @Selector(value = "div.artist-content a") var artists: String? = null,
    @Selector(value = "div.genres-content a") var genres: List<String>? = null,
    @Selector(value = "div.post-content_item:contains(النوع) div.summary-content") var type: String? = null,
    @Selector(value = "div.post-content_item:contains(سنة الانتاج) div.summary-content") var releaseDate: String? = null,
    @Selector(value = "div.post-content_item:contains(الحالة) div.summary-content") var status: String? = null,
    @Selector(value = "ul.main.version-chap li.wp-manga-chapter") var chapters: List<JspChapter>? = emptyList(),
)
