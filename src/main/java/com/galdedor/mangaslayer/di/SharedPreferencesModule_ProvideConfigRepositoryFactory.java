package com.galdedor.mangaslayer.di;

import android.content.SharedPreferences;

import mc.InstanceProvider;

import tb.InstanceFactory;

import x3.ResponseDecryptor;

import y8.ProvisionChecks;

import z3.ConfigRepository;

/**
 * Every get() yields a new ConfigRepositoryImpl, because the module constructs one on each call.
 * Two injections therefore share only what the providers share.
 */
public final class SharedPreferencesModule_ProvideConfigRepositoryFactory implements InstanceFactory<ConfigRepository> {
  private final InstanceProvider<SharedPreferences> sharedPreferencesProvider;

  private final InstanceProvider<ResponseDecryptor> responseDecryptorProvider;

  public SharedPreferencesModule_ProvideConfigRepositoryFactory(
      InstanceProvider<SharedPreferences> sharedPreferencesProvider,
      InstanceProvider<ResponseDecryptor> responseDecryptorProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.responseDecryptorProvider = responseDecryptorProvider;
  }

  @Override
  public ConfigRepository get() {
    // Both providers are resolved first, in parameter order, and only then does the module build
    // the repository.
    return provideConfigRepository(sharedPreferencesProvider.get(), responseDecryptorProvider.get());
  }

  public static SharedPreferencesModule_ProvideConfigRepositoryFactory create(
      InstanceProvider<SharedPreferences> sharedPreferencesProvider,
      InstanceProvider<ResponseDecryptor> responseDecryptorProvider) {
    return new SharedPreferencesModule_ProvideConfigRepositoryFactory(sharedPreferencesProvider, responseDecryptorProvider);
  }

  /**
   * This static path builds the repository from instances the caller already has, with no factory
   * object.
   */
  public static ConfigRepository provideConfigRepository(SharedPreferences sharedPreferences,
      ResponseDecryptor responseDecryptor) {
    ConfigRepository repository = SharedPreferencesModule.INSTANCE.provideConfigRepository(sharedPreferences, responseDecryptor);
    ProvisionChecks.checkNotNullFromProvides(repository);
    return repository;
  }
}
