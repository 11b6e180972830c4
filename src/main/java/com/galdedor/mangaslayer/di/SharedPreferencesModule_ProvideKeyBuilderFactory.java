package com.galdedor.mangaslayer.di;

import tb.InstanceFactory;

import x3.EncryptionKeyBuilder;

import y8.ProvisionChecks;

/**
 * The factory has no dependencies, so a single shared factory is enough, and create() always
 * returns it.
 */
public final class SharedPreferencesModule_ProvideKeyBuilderFactory implements InstanceFactory<EncryptionKeyBuilder> {
  @Override
  public EncryptionKeyBuilder get() {
    return provideKeyBuilder();
  }

  public static SharedPreferencesModule_ProvideKeyBuilderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EncryptionKeyBuilder provideKeyBuilder() {
    EncryptionKeyBuilder keyBuilder = SharedPreferencesModule.INSTANCE.provideKeyBuilder();
    ProvisionChecks.checkNotNullFromProvides(keyBuilder);
    return keyBuilder;
  }

  /**
   * The holder idiom creates the factory when InstanceHolder is first touched. The JVM makes that
   * initialization thread-safe.
   */
  public static final class InstanceHolder {
    private static final SharedPreferencesModule_ProvideKeyBuilderFactory INSTANCE = new SharedPreferencesModule_ProvideKeyBuilderFactory();

    private InstanceHolder() {
    }
  }
}
