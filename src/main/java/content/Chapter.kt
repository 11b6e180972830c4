package content

/** A chapter of the "release" extra (JSON); currentPage is 0-based. */
data class Chapter(
    val id: Long,
    val name: String?,
    val url: String?,
    val number: Float,
    var currentPage: Int = 0
)
