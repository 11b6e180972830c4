/*
 * Dagger factory that turns the OkHttpClient from its provider into a MangaApi through
 * MainModule.INSTANCE.provideMangaApi.
 */
package com.galdedor.mangaslayer.di;

import javax.inject.Provider;

import dagger.internal.Factory;

import api.MangaApi;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class MainModule_ProvideMangaApiFactory implements Factory {
    private final Provider okHttpClientProvider;

    public MainModule_ProvideMangaApiFactory(Provider okHttpClientProvider) {
        this.okHttpClientProvider = okHttpClientProvider;
    }

    public static MainModule_ProvideMangaApiFactory create(Provider okHttpClientProvider) {
        return new MainModule_ProvideMangaApiFactory(okHttpClientProvider);
    }

    /**
     * Can throw IllegalArgumentException from the base URL or interface checks, and
     * NullPointerException if the module returns null.
     */
    public static MangaApi provideMangaApi(OkHttpClient okHttpClient) {
        MangaApi mangaApi = MainModule.INSTANCE.provideMangaApi(okHttpClient);
        Preconditions.checkNotNullFromProvides(mangaApi);
        return mangaApi;
    }

    @Override
    public MangaApi get() {
        // Each call resolves the client and builds a new Retrofit proxy.
        return provideMangaApi((OkHttpClient) this.okHttpClientProvider.get());
    }
}
