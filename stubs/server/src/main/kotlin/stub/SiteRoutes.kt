/*
 * Loads catalogue.json once, when SiteState is built, and serves HTML pages from it: list, top,
 * latest and search pages paged by the catalogue's pageSize, detail pages listing chapters newest
 * first, and chapter pages with 3 to 5 images (3 + chapter % 3). Links are built from the
 * request's Host header, or from siteUrl when that header is missing. Covers and pages are
 * single-colour PNGs whose colour comes from the hash of the slug (plus the chapter for pages),
 * with the page number drawn as dark bands, so a given URL always returns the same image. An
 * unknown slug, or a page, chapter or image number out of range, gives a 404 page.
 */
package stub

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.time.LocalDate
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Stand-in for the scraped manga site: list, top, latest and search pages, detail pages with their
 * chapter lists, chapter pages with their image URLs, and the images (small generated PNGs), all
 * built from catalogue.json in the markup the provider/lekmanga selectors read.
 */
class SiteState {
    class Entry(
        val slug: String, val title: String, val otherNames: String, val genres: List<String>, val status: String,
        val type: String, val year: Int, val author: String, val rating: Double, val chapters: Int, val updated: String
    )

    private class Catalogue(val pageSize: Int, val manga: List<Entry>)

    private val catalogue: Catalogue = SiteState::class.java.getResourceAsStream("/catalogue.json")!!
        .reader(Charsets.UTF_8).use { Gson().fromJson(it, Catalogue::class.java) }

    val pageSize get() = catalogue.pageSize
    val manga: List<Entry> get() = catalogue.manga

    fun find(slug: String): Entry? = manga.firstOrNull { it.slug == slug }

    /** Series list (by title), top series (by rating) or latest updates (by update date). */
    fun list(kind: String): List<Entry> = when (kind) {
        "top" -> manga.sortedWith(compareByDescending<Entry> { it.rating }.thenBy { it.slug })
        "latest" -> manga.sortedWith(compareByDescending<Entry> { it.updated }.thenBy { it.slug })
        else -> manga.sortedBy { it.title }
    }

    /** Title (or other name) contains the query, and every selected genre is the manga's. */
    fun search(query: String, genres: List<String>) = list("manga-list").filter {
        (it.title.contains(query, true) || it.otherNames.contains(query, true)) && it.genres.containsAll(genres)
    }

    /** Updated within a week of the newest update: the lists mark it new. */
    fun isNew(entry: Entry) = LocalDate.parse(entry.updated) >= LocalDate.parse(manga.maxOf { it.updated }).minusDays(7)

    fun pageCount(chapter: Int) = 3 + chapter % 3
}

fun StubServer.registerSite() {
    val siteState = state.site
    val notFound = { html("<h1>404</h1>", 404) }

    fun base(req: StubServer.Request) = req.header("Host")?.let { "http://$it" } ?: siteUrl
    fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    fun page(title: String, body: String) = html("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body>$body</body></html>")
    fun item(cls: String, label: String, content: String) =
        "<div class=\"post-content_item $cls\"><div class=\"summary-heading\"><h5>$label</h5></div><div class=\"summary-content\">$content</div></div>\n"
    fun links(names: List<String>) = names.joinToString(", ") { "<a href=\"#\">${esc(it)}</a>" }

    fun listItem(b: String, e: SiteState.Entry): String {
        val url = "$b/manga/${e.slug}/"
        val last = "${url}chapter-${e.chapters}/"
        val newTag = if (siteState.isNew(e)) "<span class=\"c-new-tag\"><a href=\"$last\" title=\"${e.updated}\">جديد</a></span>" else ""
        return "<div class=\"row c-tabs-item__content\">\n" +
            "<div class=\"tab-thumb c-image-hover\"><a href=\"$url\"><img src=\"$b/images/cover/${e.slug}.png\"></a></div>\n" +
            "<div class=\"post-title\"><h3 class=\"h4\"><a href=\"$url\">${esc(e.title)}</a></h3></div>\n" +
            item("mg_alternative nofloat", "اسماء اخرى", esc(e.otherNames)) + item("mg_author", "المؤلف", links(listOf(e.author))) +
            item("mg_genres", "التصنيفات", links(e.genres)) + item("mg_status", "الحالة", esc(e.status)) +
            "<div class=\"summary-content release-year\"><a href=\"#\">${e.year}</a></div>\n" +
            "<span class=\"font-meta chapter\"><a href=\"$last\">الفصل ${e.chapters}</a></span>$newTag\n" +
            "<span class=\"score font-meta total_votes\">${e.rating}</span>\n</div>"
    }

    /** One page of a list; a page past the last is 404, as on the site. */
    fun listPage(req: StubServer.Request, title: String, entries: List<SiteState.Entry>, number: Int): StubServer.Response {
        val shown = entries.drop((number - 1) * siteState.pageSize).take(siteState.pageSize)
        if (number < 1 || (number > 1 && shown.isEmpty())) return notFound()
        return page(title, "<div class=\"tab-content-wrap\">\n${shown.joinToString("\n") { listItem(base(req), it) }}\n</div>")
    }

    for (kind in listOf("manga-list", "top", "latest")) {
        site("GET", "/$kind/?") { req -> listPage(req, kind, siteState.list(kind), 1) }
        site("GET", "/$kind/page/(\\d+)/?") { req -> listPage(req, kind, siteState.list(kind), req.groups[0].toInt()) }
    }

    site("GET", "/search/page/(\\d+)/?") { req ->
        val genres = req.query["genres"].orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        listPage(req, "search", siteState.search(req.query["s"].orEmpty().trim(), genres), req.groups[0].toInt())
    }

    site("GET", "/manga/([^/]+)/?") { req ->
        val e = siteState.find(req.groups[0]) ?: return@site notFound()
        val url = "${base(req)}/manga/${e.slug}/"
        val chapters = (e.chapters downTo 1).joinToString("\n") {
            "<li class=\"wp-manga-chapter\"><a href=\"${url}chapter-$it/\">الفصل $it</a> <i>${e.updated}</i></li>"
        }
        val overview = "${e.type} ${esc(e.title)} (${esc(e.otherNames)}): ${e.genres.joinToString("، ")}، ${e.chapters} فصل."
        page(e.title, "<div class=\"post-title\"><h1>${esc(e.title)}</h1></div>\n" +
            "<div class=\"summary_image\"><a href=\"$url\"><img src=\"${base(req)}/images/cover/${e.slug}.png\"></a></div>\n" +
            "<span class=\"score font-meta total_votes\">${e.rating}</span><input type=\"hidden\" class=\"rating-post-id\" value=\"${siteState.manga.indexOf(e) + 1}\">\n" +
            item("", "اسماء اخرى", esc(e.otherNames)) +
            item("", "المؤلف", "<div class=\"author-content\">${links(listOf(e.author))}</div>") +
            item("", "الرسام", "<div class=\"artist-content\">${links(listOf(e.author))}</div>") +
            item("", "التصنيفات", "<div class=\"genres-content\">${links(e.genres)}</div>") +
            item("", "النوع", esc(e.type)) + item("", "سنة الانتاج", "${e.year}") + item("", "الحالة", esc(e.status)) +
            "<div class=\"summary__content\"><p>$overview</p></div>\n<ul class=\"main version-chap\">\n$chapters\n</ul>")
    }

    site("GET", "/manga/([^/]+)/chapter-(\\d+)/?") { req ->
        val e = siteState.find(req.groups[0])
        val chapter = req.groups[1].toInt()
        if (e == null || chapter !in 1..e.chapters) return@site notFound()
        val images = (1..siteState.pageCount(chapter)).joinToString("\n") {
            "<div class=\"page-break\"><img class=\"wp-manga-chapter-img\" src=\"${base(req)}/images/page/${e.slug}/$chapter/$it.png\"></div>"
        }
        page("${e.title} - الفصل $chapter", "<div class=\"reading-content\">\n$images\n</div>")
    }

    site("GET", "/images/cover/([^/]+)\\.png") { req ->
        val e = siteState.find(req.groups[0]) ?: return@site notFound()
        png(60, 90, e.slug.hashCode(), 0)
    }

    site("GET", "/images/page/([^/]+)/(\\d+)/(\\d+)\\.png") { req ->
        val e = siteState.find(req.groups[0])
        val chapter = req.groups[1].toInt()
        val number = req.groups[2].toInt()
        if (e == null || chapter !in 1..e.chapters || number !in 1..siteState.pageCount(chapter)) return@site notFound()
        png(80, 120, (e.slug + chapter).hashCode(), number)
    }
}

/** A small RGB PNG of one colour from seed, with `stripes` dark bands (a page's number). */
private fun png(width: Int, height: Int, seed: Int, stripes: Int): StubServer.Response {
    val rgb = intArrayOf(64 + (seed and 0x7F), 64 + ((seed shr 8) and 0x7F), 64 + ((seed shr 16) and 0x7F))
    val raw = ByteArrayOutputStream()
    for (y in 0 until height) {
        raw.write(0)
        val band = (y / 8) % 2 == 1 && y / 16 < stripes
        repeat(width) { rgb.forEach { c -> raw.write(if (band) c / 3 else c) } }
    }
    val bytes = ByteArrayOutputStream()
    val out = DataOutputStream(bytes)
    fun chunk(type: String, body: ByteArray) {
        val typed = type.toByteArray() + body
        out.writeInt(body.size)
        out.write(typed)
        out.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }
    out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
    chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw.toByteArray()) } }.toByteArray())
    chunk("IEND", ByteArray(0))
    return StubServer.Response(200, bytes.toByteArray(), "image/png")
}
