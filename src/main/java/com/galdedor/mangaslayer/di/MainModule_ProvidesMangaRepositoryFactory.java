/*
 * Dagger factory for MangaRepository. It holds five providers: the API, the config repository, the
 * user database, the shared preferences and the ClientProvider. On each get it resolves them and
 * passes them to MainModule.INSTANCE.providesMangaRepository.
 */
package com.galdedor.mangaslayer.di;

import android.content.SharedPreferences;

import com.galdedor.mangaslayer.data.database.UserDatabase;

import javax.inject.Provider;

import client.ClientProvider;

import dagger.internal.Factory;

import api.MangaApi;

import repository.ConfigRepository;
import repository.MangaRepository;

import dagger.internal.Preconditions;

public final class MainModule_ProvidesMangaRepositoryFactory implements Factory {
    private final Provider mangaAPIProvider;
    private final Provider configRepositoryProvider;
    private final Provider userDatabaseProvider;
    private final Provider sharedPreferencesProvider;
    /**
     * Holds the Provider that yields a ClientProvider, not a client itself.
     */
    private final Provider clientProvider;

    /**
     * Arguments arrive in the order API, config repository, database, preferences, ClientProvider,
     * and create and get keep that same order. Swapping two here would make get cast the wrong
     * object and fail with ClassCastException.
     */
    public MainModule_ProvidesMangaRepositoryFactory(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
        this.mangaAPIProvider = provider;
        this.configRepositoryProvider = provider2;
        this.userDatabaseProvider = provider3;
        this.sharedPreferencesProvider = provider4;
        this.clientProvider = provider5;
    }

    public static MainModule_ProvidesMangaRepositoryFactory create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
        return new MainModule_ProvidesMangaRepositoryFactory(provider, provider2, provider3, provider4, provider5);
    }

    /**
     * Static path for callers that already hold all five values; checkNotNullFromProvides throws
     * NullPointerException if the module returns null.
     */
    public static MangaRepository providesMangaRepository(MangaApi mangaApi, ConfigRepository configRepository, UserDatabase userDatabase, SharedPreferences sharedPreferences, ClientProvider clientProvider) {
        MangaRepository mangaRepository =
                MainModule.INSTANCE.providesMangaRepository(mangaApi, configRepository, userDatabase, sharedPreferences, clientProvider);
        Preconditions.checkNotNullFromProvides(mangaRepository);
        return mangaRepository;
    }

    @Override
    public MangaRepository get() {
        // Resolves all five providers in field order on every call, so each get builds a new
        // repository.
        return providesMangaRepository((MangaApi) this.mangaAPIProvider.get(), (ConfigRepository) this.configRepositoryProvider.get(), (UserDatabase) this.userDatabaseProvider.get(), (SharedPreferences) this.sharedPreferencesProvider.get(), (ClientProvider) this.clientProvider.get());
    }
}
