package stub

/** The stand-in server's in-memory state; each part is defined beside the routes that use it. */
class State {
    val config = ConfigState()
    val accounts = AccountState()
    val comments = CommentState()
    val site = SiteState()
}
