/*
 * Produces the ResponseDecryptor binding for Dagger from two providers: an EncryptionKeyBuilder
 * and the app's SharedPreferences. get() resolves both, in that order, on each call. It passes
 * them through the static provideResponseDecryptor to SharedPreferencesModule.INSTANCE, and a null
 * result is rejected. The factory keeps only the providers, so no decryptor exists until get() or
 * the static method runs.
 */
package com.galdedor.mangaslayer.di;

import android.content.SharedPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

import x3.EncryptionKeyBuilder;

import x3.ResponseDecryptor;

import dagger.internal.Preconditions;

public final class SharedPreferencesModule_ProvideResponseDecryptorFactory implements Factory<ResponseDecryptor> {
  private final Provider<EncryptionKeyBuilder> encryptionKeyBuilderProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SharedPreferencesModule_ProvideResponseDecryptorFactory(
      Provider<EncryptionKeyBuilder> encryptionKeyBuilderProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.encryptionKeyBuilderProvider = encryptionKeyBuilderProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public ResponseDecryptor get() {
    // The providers are resolved here rather than in the constructor, so the graph can be wired
    // before the key builder or the preferences exist.
    return provideResponseDecryptor(encryptionKeyBuilderProvider.get(), sharedPreferencesProvider.get());
  }

  public static SharedPreferencesModule_ProvideResponseDecryptorFactory create(
      Provider<EncryptionKeyBuilder> encryptionKeyBuilderProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SharedPreferencesModule_ProvideResponseDecryptorFactory(encryptionKeyBuilderProvider, sharedPreferencesProvider);
  }

  public static ResponseDecryptor provideResponseDecryptor(
      EncryptionKeyBuilder encryptionKeyBuilder, SharedPreferences sharedPreferences) {
    ResponseDecryptor decryptor = SharedPreferencesModule.INSTANCE.provideResponseDecryptor(encryptionKeyBuilder, sharedPreferences);
    Preconditions.checkNotNullFromProvides(decryptor);
    return decryptor;
  }
}
