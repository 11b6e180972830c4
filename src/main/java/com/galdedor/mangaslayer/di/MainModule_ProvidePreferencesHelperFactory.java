/*
 * Dagger factory that makes a PreferencesHelper from the Context given by its provider, delegating
 * to MainModule.INSTANCE.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

import preferences.PreferencesHelper;

import dagger.internal.Preconditions;

public final class MainModule_ProvidePreferencesHelperFactory implements Factory {
    private final Provider contextProvider;

    public MainModule_ProvidePreferencesHelperFactory(Provider provider) {
        this.contextProvider = provider;
    }

    public static MainModule_ProvidePreferencesHelperFactory create(Provider provider) {
        return new MainModule_ProvidePreferencesHelperFactory(provider);
    }

    /**
     * Static route for callers that already hold a Context; a null from the module throws
     * NullPointerException.
     */
    public static PreferencesHelper providePreferencesHelper(Context context) {
        PreferencesHelper preferencesHelper = MainModule.INSTANCE.providePreferencesHelper(context);
        Preconditions.checkNotNullFromProvides(preferencesHelper);
        return preferencesHelper;
    }

    @Override
    public PreferencesHelper get() {
        // The Context provider is asked again on each call.
        return providePreferencesHelper((Context) this.contextProvider.get());
    }
}
