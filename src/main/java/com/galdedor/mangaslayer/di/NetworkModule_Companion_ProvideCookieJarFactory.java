/*
 * Dagger factory that gets a CookieJarAdapter from NetworkModule.Companion.provideCookieJar, using
 * the Context from its provider.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;

import javax.inject.Provider;

import cookies.CookieJarAdapter;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class NetworkModule_Companion_ProvideCookieJarFactory implements Factory {
    private final Provider contextProvider;

    public NetworkModule_Companion_ProvideCookieJarFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static NetworkModule_Companion_ProvideCookieJarFactory create(Provider contextProvider) {
        return new NetworkModule_Companion_ProvideCookieJarFactory(contextProvider);
    }

    /**
     * Static route. The underlying call never throws on a failed CookieJarImpl, but a null result
     * throws NullPointerException here.
     */
    public static CookieJarAdapter provideCookieJar(Context context) {
        CookieJarAdapter cookieJar = NetworkModule.Companion.provideCookieJar(context);
        Preconditions.checkNotNullFromProvides(cookieJar);
        return cookieJar;
    }

    @Override
    public CookieJarAdapter get() {
        // Each call resolves the Context and may build a new jar.
        return provideCookieJar((Context) this.contextProvider.get());
    }
}
