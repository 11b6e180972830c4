/*
 * Maps a detailed manga record to the summary Manga model.
 */
package com.galdedor.mangaslayer.domain.model.remote;

import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter;

import java.util.List;

public final class MangaDetailKt {
   public static final Manga toManga(MangaDetail detail) {
      List<MangaChapter> chapters = detail.getChapter();
      // The chapter count is the list size as a Double, so 12 chapters give 12.0; it is null when
      // there is no chapter list.
      return new Manga(detail.getId(), detail.getTitle(), detail.getGenres(), detail.getPoster(), String.valueOf(detail.getRating()), detail.getStoryStatus(), chapters != null ? Double.valueOf(chapters.size()) : null, detail.getType(), detail.getUrl());
   }
}
