/*
 * Supplies EncryptionKeyBuilder instances to Dagger; because the factory has no dependencies, one
 * factory object serves all callers.
 */
package com.galdedor.mangaslayer.di;

import dagger.internal.Factory;

import x3.EncryptionKeyBuilder;

import dagger.internal.Preconditions;

public final class SharedPreferencesModule_ProvideKeyBuilderFactory implements Factory<EncryptionKeyBuilder> {
  @Override
  public EncryptionKeyBuilder get() {
    return provideKeyBuilder();
  }

  /**
   * The holder class is initialized by the JVM on first use, so the shared factory is created
   * lazily and without explicit locking.
   */
  public static SharedPreferencesModule_ProvideKeyBuilderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EncryptionKeyBuilder provideKeyBuilder() {
    // Each call yields a new builder, because the module constructs one on every call.
    EncryptionKeyBuilder keyBuilder = SharedPreferencesModule.INSTANCE.provideKeyBuilder();
    Preconditions.checkNotNullFromProvides(keyBuilder);
    return keyBuilder;
  }

  public static final class InstanceHolder {
    private static final SharedPreferencesModule_ProvideKeyBuilderFactory INSTANCE = new SharedPreferencesModule_ProvideKeyBuilderFactory();

    private InstanceHolder() {
    }
  }
}
