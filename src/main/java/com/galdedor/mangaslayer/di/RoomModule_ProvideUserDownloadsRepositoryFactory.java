/*
 * Builds a UserDownloadsRepository for Dagger by taking a UserDatabase from the injected provider
 * and passing it to RoomModule's singleton. get() resolves the database on each call. Callers that
 * already hold a database can use the static method and skip the provider.
 */
package com.galdedor.mangaslayer.di;

import com.galdedor.mangaslayer.data.database.UserDatabase;

import javax.inject.Provider;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import repository.UserDownloadsRepository;

public final class RoomModule_ProvideUserDownloadsRepositoryFactory implements Factory<UserDownloadsRepository> {
  private final Provider<UserDatabase> userDatabaseProvider;

  public RoomModule_ProvideUserDownloadsRepositoryFactory(Provider<UserDatabase> userDatabaseProvider) {
    this.userDatabaseProvider = userDatabaseProvider;
  }

  @Override
  public UserDownloadsRepository get() {
    return provideUserDownloadsRepository(userDatabaseProvider.get());
  }

  public static RoomModule_ProvideUserDownloadsRepositoryFactory create(
      Provider<UserDatabase> userDatabaseProvider) {
    return new RoomModule_ProvideUserDownloadsRepositoryFactory(userDatabaseProvider);
  }

  public static UserDownloadsRepository provideUserDownloadsRepository(
      UserDatabase userDatabase) {
    UserDownloadsRepository repository = RoomModule.INSTANCE.provideUserDownloadsRepository(userDatabase);
    // Throws NullPointerException if the module returns null, so a null repository never reaches
    // an injection site.
    Preconditions.checkNotNullFromProvides(repository);
    return repository;
  }
}
