/*
 * Selects which of the site's manga listings a paging source reads.
 */
package model

enum class ListType { MANGA_LIST, TOP_MANGA, LATEST }
