/*
 * Dagger factory that builds a NetworkHelper from the Context supplied by its provider, through
 * MainModule.INSTANCE.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;

import net.NetworkHelper;

import javax.inject.Provider;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class MainModule_ProvideNetworkHelperFactory implements Factory {
    private final Provider contextProvider;

    public MainModule_ProvideNetworkHelperFactory(Provider provider) {
        this.contextProvider = provider;
    }

    public static MainModule_ProvideNetworkHelperFactory create(Provider provider) {
        return new MainModule_ProvideNetworkHelperFactory(provider);
    }

    /**
     * Static entry point; checkNotNullFromProvides throws NullPointerException on a null result.
     */
    public static NetworkHelper provideNetworkHelper(Context context) {
        NetworkHelper networkHelper = MainModule.INSTANCE.provideNetworkHelper(context);
        Preconditions.checkNotNullFromProvides(networkHelper);
        return networkHelper;
    }

    @Override
    public NetworkHelper get() {
        // The provider is queried on every call, so each get returns a new helper.
        return provideNetworkHelper((Context) this.contextProvider.get());
    }
}
