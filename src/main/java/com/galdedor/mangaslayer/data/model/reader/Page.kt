package com.galdedor.mangaslayer.data.model.reader

/** One page of a chapter being downloaded: its index, image URL and download progress (0..100). */
class Page(val index: Int, val imageUrl: String) {
    @Volatile
    var progress: Int = 0
}
