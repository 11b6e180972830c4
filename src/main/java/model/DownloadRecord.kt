/*
 * Holds a queued chapter's id, name and URL, each possibly null.
 */
package model

data class DownloadRecord(val id: Long?, val name: String?, val url: String?)
