package com.galdedor.mangaslayer.data.model.reader

/** A page being downloaded; progress 0..100. */
class Page(val index: Int, val imageUrl: String) {
    @Volatile
    var progress = 0
}
