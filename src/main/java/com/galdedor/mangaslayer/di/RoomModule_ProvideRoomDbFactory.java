/*
 * Dagger factory that obtains the UserDatabase from RoomModule.INSTANCE.provideRoomDb, using the
 * Context from its provider.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;

import com.galdedor.mangaslayer.data.database.UserDatabase;

import javax.inject.Provider;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class RoomModule_ProvideRoomDbFactory implements Factory {
    private final Provider contextProvider;

    public RoomModule_ProvideRoomDbFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static RoomModule_ProvideRoomDbFactory create(Provider contextProvider) {
        return new RoomModule_ProvideRoomDbFactory(contextProvider);
    }

    /**
     * Static route; a null database from the module throws NullPointerException through
     * checkNotNullFromProvides.
     */
    public static UserDatabase provideRoomDb(Context context) {
        UserDatabase database = RoomModule.INSTANCE.provideRoomDb(context);
        Preconditions.checkNotNullFromProvides(database);
        return database;
    }

    @Override
    public UserDatabase get() {
        // The Context provider is queried on each call before the module is asked for the
        // database.
        return provideRoomDb((Context) this.contextProvider.get());
    }
}
