/*
 * Supplies the app's SharedPreferences to Dagger from an injected Context. get() asks the provider
 * for a Context on each call and opens the preferences through SharedPreferencesModule.INSTANCE.
 * The config repository and decryptor bindings therefore read the same preferences file.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class SharedPreferencesModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public SharedPreferencesModule_ProvideSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }

  public static SharedPreferencesModule_ProvideSharedPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new SharedPreferencesModule_ProvideSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    SharedPreferences preferences = SharedPreferencesModule.INSTANCE.provideSharedPreferences(context);
    // Throws NullPointerException here if the module returns null.
    Preconditions.checkNotNullFromProvides(preferences);
    return preferences;
  }
}
