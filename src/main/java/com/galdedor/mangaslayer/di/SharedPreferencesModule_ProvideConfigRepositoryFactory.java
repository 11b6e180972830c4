/*
 * Produces the ConfigRepository binding by combining the app's SharedPreferences with a
 * ResponseDecryptor. get() takes both from their providers at call time. The static
 * provideConfigRepository then forwards them to SharedPreferencesModule.INSTANCE, which builds a
 * new ConfigRepositoryImpl on every call. The static method can also be called directly when both
 * dependencies are already available.
 */
package com.galdedor.mangaslayer.di;

import android.content.SharedPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

import x3.ResponseDecryptor;

import dagger.internal.Preconditions;

import repository.ConfigRepository;

public final class SharedPreferencesModule_ProvideConfigRepositoryFactory implements Factory<ConfigRepository> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ResponseDecryptor> responseDecryptorProvider;

  public SharedPreferencesModule_ProvideConfigRepositoryFactory(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ResponseDecryptor> responseDecryptorProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.responseDecryptorProvider = responseDecryptorProvider;
  }

  @Override
  public ConfigRepository get() {
    // Preferences are resolved before the decryptor, which matches the parameter order of the
    // module method.
    return provideConfigRepository(sharedPreferencesProvider.get(), responseDecryptorProvider.get());
  }

  public static SharedPreferencesModule_ProvideConfigRepositoryFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ResponseDecryptor> responseDecryptorProvider) {
    return new SharedPreferencesModule_ProvideConfigRepositoryFactory(sharedPreferencesProvider, responseDecryptorProvider);
  }

  public static ConfigRepository provideConfigRepository(SharedPreferences sharedPreferences,
      ResponseDecryptor responseDecryptor) {
    ConfigRepository repository = SharedPreferencesModule.INSTANCE.provideConfigRepository(sharedPreferences, responseDecryptor);
    // A null from the module fails here with NullPointerException.
    Preconditions.checkNotNullFromProvides(repository);
    return repository;
  }
}
