/*
 * Holds the provider methods for preferences-backed configuration: a private preferences file and
 * a ResponseDecryptor feed a ConfigRepositoryImpl. Its factories reach it through the single
 * INSTANCE, because the constructor is private.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;
import android.content.SharedPreferences;

import w3.ConfigRepositoryImpl;

import x3.EncryptionKeyBuilder;

import x3.ResponseDecryptor;

import repository.ConfigRepository;

public final class SharedPreferencesModule {
   public static final SharedPreferencesModule INSTANCE = new SharedPreferencesModule();

   private SharedPreferencesModule() {
   }

   public final SharedPreferences provideSharedPreferences(Context context) {
      // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file. Because the name is
      // fixed, every call opens the same preferences file.
      SharedPreferences sharedPreferences = context.getSharedPreferences("app_config_preferences", 0);
      return sharedPreferences;
   }

   public final EncryptionKeyBuilder provideKeyBuilder() {
      return new EncryptionKeyBuilder();
   }

   public final ResponseDecryptor provideResponseDecryptor(EncryptionKeyBuilder encryptionKeyBuilder, SharedPreferences sharedPreferences) {
      return new ResponseDecryptor();
   }

   public final ConfigRepository provideConfigRepository(SharedPreferences sharedPreferences, ResponseDecryptor responseDecryptor) {
      return new ConfigRepositoryImpl(sharedPreferences, responseDecryptor);
   }
}
