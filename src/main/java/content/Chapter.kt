package content

/**
 * A chapter as the reader gets it: the detail screen writes its chapter list as JSON (Gson) in the
 * "release" extra with exactly these names. currentPage is the page being read (0-based).
 */
data class Chapter(
    val id: Long,
    val name: String?,
    val url: String?,
    val number: Float,
    var currentPage: Int = 0
)
