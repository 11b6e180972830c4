/*
 * Dagger factory that builds a DownloadChaptersChecker through MainModule.INSTANCE and takes the
 * Context from its provider.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;

import com.galdedor.mangaslayer.utils.DownloadChaptersChecker;

import javax.inject.Provider;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class MainModule_ProvideDownloadChaptersCheckerFactory implements Factory {
    private final Provider contextProvider;

    public MainModule_ProvideDownloadChaptersCheckerFactory(Provider provider) {
        this.contextProvider = provider;
    }

    public static MainModule_ProvideDownloadChaptersCheckerFactory create(Provider provider) {
        return new MainModule_ProvideDownloadChaptersCheckerFactory(provider);
    }

    /**
     * Callable without a factory instance. checkNotNullFromProvides throws NullPointerException if
     * the module returns null.
     */
    public static DownloadChaptersChecker provideDownloadChaptersChecker(Context context) {
        DownloadChaptersChecker chaptersChecker = MainModule.INSTANCE.provideDownloadChaptersChecker(context);
        Preconditions.checkNotNullFromProvides(chaptersChecker);
        return chaptersChecker;
    }

    @Override
    public DownloadChaptersChecker get() {
        // Each call asks the provider again and builds a new checker.
        return provideDownloadChaptersChecker((Context) this.contextProvider.get());
    }
}
