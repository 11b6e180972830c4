package model

/** The chapter a download holds: its id, name and page URL. */
data class DownloadRecord(val id: Long?, val name: String?, val url: String?)
