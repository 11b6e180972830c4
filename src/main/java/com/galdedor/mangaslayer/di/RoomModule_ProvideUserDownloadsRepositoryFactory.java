package com.galdedor.mangaslayer.di;

import com.galdedor.mangaslayer.data.database.UserDatabase;

import mc.InstanceProvider;

import tb.InstanceFactory;

import y8.ProvisionChecks;

import z3.UserDownloadsRepository;

/**
 * Builds a UserDownloadsRepository through RoomModule and keeps no instance of its own. Each get()
 * resolves the database again, so any sharing depends on the provider and on RoomModule.
 */
public final class RoomModule_ProvideUserDownloadsRepositoryFactory implements InstanceFactory<UserDownloadsRepository> {
  private final InstanceProvider<UserDatabase> userDatabaseProvider;

  public RoomModule_ProvideUserDownloadsRepositoryFactory(InstanceProvider<UserDatabase> userDatabaseProvider) {
    this.userDatabaseProvider = userDatabaseProvider;
  }

  @Override
  public UserDownloadsRepository get() {
    return provideUserDownloadsRepository(userDatabaseProvider.get());
  }

  public static RoomModule_ProvideUserDownloadsRepositoryFactory create(
      InstanceProvider<UserDatabase> userDatabaseProvider) {
    return new RoomModule_ProvideUserDownloadsRepositoryFactory(userDatabaseProvider);
  }

  public static UserDownloadsRepository provideUserDownloadsRepository(
      UserDatabase userDatabase) {
    UserDownloadsRepository repository = RoomModule.INSTANCE.provideUserDownloadsRepository(userDatabase);
    ProvisionChecks.checkNotNullFromProvides(repository);
    return repository;
  }
}
