/*
 * Supplies a UserListRepository to Dagger from three providers: the user database, the manga
 * repository and the preferences helper. Each get() call pulls a value from every provider in that
 * fixed order and passes them to RoomModule's singleton. The factory keeps no repository of its
 * own, so any reuse depends on the providers and the module.
 */
package com.galdedor.mangaslayer.di;

import com.galdedor.mangaslayer.data.database.UserDatabase;

import javax.inject.Provider;

import dagger.internal.Factory;

import preferences.PreferencesHelper;

import dagger.internal.Preconditions;

import repository.MangaRepository;

import repository.UserListRepository;

public final class RoomModule_ProvideUserListRepositoryFactory implements Factory<UserListRepository> {
  private final Provider<UserDatabase> userDatabaseProvider;

  private final Provider<MangaRepository> mangaRepositoryProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public RoomModule_ProvideUserListRepositoryFactory(Provider<UserDatabase> userDatabaseProvider,
      Provider<MangaRepository> mangaRepositoryProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.userDatabaseProvider = userDatabaseProvider;
    this.mangaRepositoryProvider = mangaRepositoryProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public UserListRepository get() {
    // The arguments must follow the parameter order of provideUserListRepository. All three have
    // distinct types, so swapping them fails to compile rather than passing a value to the wrong
    // parameter.
    return provideUserListRepository(userDatabaseProvider.get(), mangaRepositoryProvider.get(), preferencesHelperProvider.get());
  }

  public static RoomModule_ProvideUserListRepositoryFactory create(
      Provider<UserDatabase> userDatabaseProvider, Provider<MangaRepository> mangaRepositoryProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new RoomModule_ProvideUserListRepositoryFactory(userDatabaseProvider, mangaRepositoryProvider, preferencesHelperProvider);
  }

  public static UserListRepository provideUserListRepository(UserDatabase userDatabase,
      MangaRepository mangaRepository, PreferencesHelper preferencesHelper) {
    UserListRepository repository = RoomModule.INSTANCE.provideUserListRepository(userDatabase, mangaRepository, preferencesHelper);
    // A null result from the module is rejected here with NullPointerException before it is
    // returned.
    Preconditions.checkNotNullFromProvides(repository);
    return repository;
  }
}
