package utils

/** The API's list codes (UserViewModel.fetchListStatus). */
val listTypeCodes = mapOf(
    "favorite" to 0, "recent" to 1, "no_watch" to 2, "watched" to 3, "watching" to 4, "will_watch" to 5, "track" to 6
)

/** "3" -> "watched"; an unknown code stays. */
fun String.toStatKey(): String = listTypeCodes.entries.firstOrNull { it.value.toString() == trim() }?.key ?: this
