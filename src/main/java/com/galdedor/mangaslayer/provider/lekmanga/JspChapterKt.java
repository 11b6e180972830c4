/*
 * Turns a scraped chapter entry into a MangaChapter whose id is derived from its cleaned name.
 */
package com.galdedor.mangaslayer.provider.lekmanga;

import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class JspChapterKt {
   public static final MangaChapter toRelease(JspChapter chapter, double index) throws UnsupportedEncodingException {
      String name = chapter.getName();
      String cleanName = name != null ? StringExtensions.clean(name) : null;
      // The chapter id is the hash of the URL-encoded name.
      String encodedName = URLEncoder.encode(cleanName != null ? cleanName : "", "UTF-8");
      // The int hash is widened to long. A null name is encoded as empty text, so all unnamed
      // chapters share one id. A name such as "Chapter 5" is hashed in its encoded form,
      // "Chapter+5".
      long uniqueId = (long)encodedName.hashCode();
      return new MangaChapter(index, cleanName, null, uniqueId, chapter.getUrl(), null, false, false);
   }
}
