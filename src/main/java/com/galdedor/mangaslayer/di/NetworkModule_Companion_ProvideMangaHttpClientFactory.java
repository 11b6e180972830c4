/*
 * Dagger factory for the PlainClient OkHttpClient. It takes a CookieJar and a Context from two
 * providers and passes them to NetworkModule.Companion.provideMangaHttpClient.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class NetworkModule_Companion_ProvideMangaHttpClientFactory implements Factory {
    private final Provider cookieJarProvider;
    private final Provider contextProvider;

    public NetworkModule_Companion_ProvideMangaHttpClientFactory(Provider cookieJarProvider, Provider contextProvider) {
        this.cookieJarProvider = cookieJarProvider;
        this.contextProvider = contextProvider;
    }

    public static NetworkModule_Companion_ProvideMangaHttpClientFactory create(Provider cookieJarProvider, Provider contextProvider) {
        return new NetworkModule_Companion_ProvideMangaHttpClientFactory(cookieJarProvider, contextProvider);
    }

    /**
     * Static path used directly by the DI graph; checkNotNullFromProvides throws
     * NullPointerException if the module yields null.
     */
    public static OkHttpClient provideMangaHttpClient(CookieJar cookieJar, Context context) {
        OkHttpClient client = NetworkModule.Companion.provideMangaHttpClient(cookieJar, context);
        Preconditions.checkNotNullFromProvides(client);
        return client;
    }

    @Override
    public OkHttpClient get() {
        // The cookie jar provider is resolved before the Context one, and every call builds a
        // separate client.
        return provideMangaHttpClient((CookieJar) this.cookieJarProvider.get(), (Context) this.contextProvider.get());
    }
}
