package com.galdedor.mangaslayer.di;

import android.content.Context;
import android.content.SharedPreferences;

import mc.InstanceProvider;

import tb.InstanceFactory;

import y8.ProvisionChecks;

/**
 * Supplies the app's config SharedPreferences, opened from the provided Context.
 */
public final class SharedPreferencesModule_ProvideSharedPreferencesFactory implements InstanceFactory<SharedPreferences> {
  private final InstanceProvider<Context> contextProvider;

  public SharedPreferencesModule_ProvideSharedPreferencesFactory(InstanceProvider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }

  public static SharedPreferencesModule_ProvideSharedPreferencesFactory create(
      InstanceProvider<Context> contextProvider) {
    return new SharedPreferencesModule_ProvideSharedPreferencesFactory(contextProvider);
  }

  /**
   * Every call opens the same named file. Android hands back the same SharedPreferences object for
   * a given name within one process.
   */
  public static SharedPreferences provideSharedPreferences(Context context) {
    SharedPreferences preferences = SharedPreferencesModule.INSTANCE.provideSharedPreferences(context);
    ProvisionChecks.checkNotNullFromProvides(preferences);
    return preferences;
  }
}
