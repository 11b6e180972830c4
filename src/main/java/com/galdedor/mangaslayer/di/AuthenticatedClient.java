/*
 * Marker annotation for the OkHttpClient that sends auth headers; kept in class files only.
 */
package com.galdedor.mangaslayer.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface AuthenticatedClient {
}
