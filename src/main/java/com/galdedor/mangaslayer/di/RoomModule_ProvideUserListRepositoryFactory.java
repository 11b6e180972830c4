package com.galdedor.mangaslayer.di;

import com.galdedor.mangaslayer.data.database.UserDatabase;

import mc.InstanceProvider;

import tb.InstanceFactory;

import u3.PreferencesHelper;

import y8.ProvisionChecks;

import z3.MangaRepository;

import z3.UserListRepository;

/**
 * Holds three providers and resolves all of them on every get(). Nothing is cached here, so the
 * lifetime of the repository is set by RoomModule and by the providers.
 */
public final class RoomModule_ProvideUserListRepositoryFactory implements InstanceFactory<UserListRepository> {
  private final InstanceProvider<UserDatabase> userDatabaseProvider;

  private final InstanceProvider<MangaRepository> mangaRepositoryProvider;

  private final InstanceProvider<PreferencesHelper> preferencesHelperProvider;

  public RoomModule_ProvideUserListRepositoryFactory(InstanceProvider<UserDatabase> userDatabaseProvider,
      InstanceProvider<MangaRepository> mangaRepositoryProvider,
      InstanceProvider<PreferencesHelper> preferencesHelperProvider) {
    this.userDatabaseProvider = userDatabaseProvider;
    this.mangaRepositoryProvider = mangaRepositoryProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public UserListRepository get() {
    // The arguments must stay in the order provideUserListRepository declares them: database,
    // manga repository, then preferences.
    return provideUserListRepository(userDatabaseProvider.get(), mangaRepositoryProvider.get(), preferencesHelperProvider.get());
  }

  public static RoomModule_ProvideUserListRepositoryFactory create(
      InstanceProvider<UserDatabase> userDatabaseProvider, InstanceProvider<MangaRepository> mangaRepositoryProvider,
      InstanceProvider<PreferencesHelper> preferencesHelperProvider) {
    return new RoomModule_ProvideUserListRepositoryFactory(userDatabaseProvider, mangaRepositoryProvider, preferencesHelperProvider);
  }

  /**
   * This static entry point lets a caller that already holds the three instances build the
   * repository without a factory object.
   */
  public static UserListRepository provideUserListRepository(UserDatabase userDatabase,
      MangaRepository mangaRepository, PreferencesHelper preferencesHelper) {
    UserListRepository repository = RoomModule.INSTANCE.provideUserListRepository(userDatabase, mangaRepository, preferencesHelper);
    ProvisionChecks.checkNotNullFromProvides(repository);
    return repository;
  }
}
