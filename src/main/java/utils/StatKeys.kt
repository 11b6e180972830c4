package utils

/** The API's list codes: the table UserViewModel.fetchListStatus uses for "mangaId:code" keys. */
val listTypeCodes = mapOf(
    "favorite" to 0, "recent" to 1, "no_watch" to 2, "watched" to 3, "watching" to 4, "will_watch" to 5, "track" to 6
)

/** A list code ("3") to its list type ("watched"); an unknown code stays as it is. */
fun String.toStatKey(): String = listTypeCodes.entries.firstOrNull { it.value.toString() == trim() }?.key ?: this
