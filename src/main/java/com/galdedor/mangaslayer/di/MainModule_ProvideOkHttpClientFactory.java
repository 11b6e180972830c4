/*
 * Dagger factory for the auth-header OkHttpClient. It feeds the SharedPreferences from its
 * provider into MainModule.INSTANCE.provideOkHttpClient.
 */
package com.galdedor.mangaslayer.di;

import android.content.SharedPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class MainModule_ProvideOkHttpClientFactory implements Factory {
    private final Provider preferencesProvider;

    public MainModule_ProvideOkHttpClientFactory(Provider preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    public static MainModule_ProvideOkHttpClientFactory create(Provider preferencesProvider) {
        return new MainModule_ProvideOkHttpClientFactory(preferencesProvider);
    }

    /**
     * Static form that skips the provider. A null result throws NullPointerException through
     * checkNotNullFromProvides.
     */
    public static OkHttpClient provideOkHttpClient(SharedPreferences preferences) {
        OkHttpClient client = MainModule.INSTANCE.provideOkHttpClient(preferences);
        Preconditions.checkNotNullFromProvides(client);
        return client;
    }

    @Override
    public OkHttpClient get() {
        // Each call builds a separate client with its own interceptor list.
        return provideOkHttpClient((SharedPreferences) this.preferencesProvider.get());
    }
}
