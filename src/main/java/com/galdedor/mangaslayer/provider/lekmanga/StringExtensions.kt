@file:JvmName("StringExtensions")

package com.galdedor.mangaslayer.provider.lekmanga

/** Trims a scraped text and collapses its runs of whitespace into single spaces. */
fun clean(text: String): String = text.trim().replace(Regex("\\s+"), " ")
