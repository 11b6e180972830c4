package loader

/** The page on screen: index is 0-based in page.pages, number is the 1-based number shown. */
class PageSelection(val page: PageResult, val index: Int, val number: Int)
