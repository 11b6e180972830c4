package loader

/** The page on screen: 0-based index, 1-based number. */
class PageSelection(val page: PageResult, val index: Int, val number: Int)
