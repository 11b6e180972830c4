/*
 * Marker annotation for the cookie-jar OkHttpClient and its consumers; kept in class files only.
 */
package com.galdedor.mangaslayer.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface PlainClient {
}
