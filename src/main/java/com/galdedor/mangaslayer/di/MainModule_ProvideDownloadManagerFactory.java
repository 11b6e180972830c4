/*
 * Dagger factory for DownloadManager. It pulls a Context and an OkHttpClient from two providers
 * and hands both to MainModule.INSTANCE.provideDownloadManager.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;

import com.galdedor.mangaslayer.data.download.DownloadManager;

import javax.inject.Provider;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class MainModule_ProvideDownloadManagerFactory implements Factory {
    private final Provider contextProvider;
    private final Provider httpClientProvider;

    public MainModule_ProvideDownloadManagerFactory(Provider provider, Provider provider2) {
        this.contextProvider = provider;
        this.httpClientProvider = provider2;
    }

    public static MainModule_ProvideDownloadManagerFactory create(Provider provider, Provider provider2) {
        return new MainModule_ProvideDownloadManagerFactory(provider, provider2);
    }

    /**
     * Static path the DI graph can call directly. A null result from the module throws
     * NullPointerException through checkNotNullFromProvides.
     */
    public static DownloadManager provideDownloadManager(Context context, OkHttpClient okHttpClient) {
        DownloadManager downloadManager = MainModule.INSTANCE.provideDownloadManager(context, okHttpClient);
        Preconditions.checkNotNullFromProvides(downloadManager);
        return downloadManager;
    }

    @Override
    public DownloadManager get() {
        // Both providers are resolved on every call, the context first and the client second.
        return provideDownloadManager((Context) this.contextProvider.get(), (OkHttpClient) this.httpClientProvider.get());
    }
}
