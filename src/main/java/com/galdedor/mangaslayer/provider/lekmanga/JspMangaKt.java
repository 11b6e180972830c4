/*
 * Maps a scraped manga listing to the Manga model, deriving an id from the URL, a numeric rating
 * and a slug taken from the URL path.
 */
package com.galdedor.mangaslayer.provider.lekmanga;

import com.galdedor.mangaslayer.data.model.manga.Manga;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class JspMangaKt {
   public static final Manga toManga(JspManga manga) {
      String url = manga.getUrl();
      // A missing URL gives id 0, so all listings without a URL share that id.
      int urlHash = url != null ? url.hashCode() : 0;
      String latestChapter = manga.getLatestChapter();
      String poster = manga.getPoster();
      String title = manga.getTitle();
      String rating = manga.getRating();
      String slug = null;
      // Non-numeric rating text such as "N/A" becomes null instead of throwing, while "4.5"
      // becomes 4.5.
      Double ratingValue = rating != null ? StringsKt.toDoubleOrNull(rating) : null;
      Integer defaultCount = 0;
      List<String> genres = manga.getGenres();
      String addedAt = manga.getAddedAt();
      String mangaUrl = manga.getUrl();
      if (mangaUrl != null) {
         // Extracts the manga slug from the URL path.
         Pattern pattern = Pattern.compile("https?://[^/]+/manga/([^/]+)/?");
         Matcher matcher = pattern.matcher(mangaUrl);
         // find() takes the first match anywhere in the URL, so a path of /manga/one-piece/ yields
         // "one-piece". A URL without a /manga/ segment leaves the slug null.
         String match = matcher.find() ? matcher.group(1) : null;
         if (match != null) {
            slug = match;
         }
      }
      return new Manga(urlHash, latestChapter, poster, title, ratingValue, defaultCount, genres, addedAt, slug);
   }
}
