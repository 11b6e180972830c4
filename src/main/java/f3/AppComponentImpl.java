/*
 * Builds the app's shared objects from an Application and keeps each one behind a DoubleCheck
 * provider, so it is created on the first get() and reused after that. The constructor wires the
 * providers in dependency order. Shared preferences feed the config repository, the authenticated
 * HTTP client and the manga API. A cookie jar feeds the site client, which ClientProvider wraps.
 * The database feeds the list and download repositories. preferencesHelper and instanceFor let
 * outside code take objects from the graph, and instanceFor handles only four field types.
 */
package f3;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galdedor.mangaslayer.data.database.UserDatabase;
import com.galdedor.mangaslayer.di.*;

import javax.inject.Provider;

import api.MangaApi;
import client.ClientProvider;
import client.SlayerCookieManager;
import cookies.CookieJarAdapter;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import preferences.PreferencesHelper;
import q3.BrowserStore;
import repository.*;

/** The app's singleton graph in the shape of Hilt's component: built by the di factories, shared objects held once. */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class AppComponentImpl {
    // Each field is a memoized provider, and they are public so code outside the class can read
    // the graph directly.
    public final Provider<SharedPreferences> sharedPreferencesProvider;
    public final Provider<ConfigRepository> configRepositoryProvider;
    public final Provider<MangaApi> mangaApiProvider;
    public final Provider<ClientProvider> clientProvider;
    public final Provider<UserDatabase> userDatabaseProvider;
    public final Provider<MangaRepository> mangaRepositoryProvider;
    public final Provider<PreferencesHelper> preferencesHelperProvider;
    public final Provider<UserListRepository> userListRepositoryProvider;
    public final Provider<UserDownloadsRepository> userDownloadsRepositoryProvider;
    public final Provider<SlayerCookieManager> slayerCookieManagerProvider;
    public final Provider<BrowserStore> browserStoreProvider;

    // DoubleCheck builds the object on the first get() under double-checked locking and returns
    // that same object afterwards; the raw parameter lets any factory pass, hence the unchecked
    // suppression.
    private static <T> Provider<T> once(Provider delegate) {
        return DoubleCheck.provider(delegate);
    }

    public AppComponentImpl(Application application) {
        // The instance factory hands back the same Application object every time, so it needs no
        // memoizing.
        Provider<Context> context = InstanceFactory.create((Context) application);
        // Comes first because the config repository, the authenticated client and the cookie
        // manager all read it.
        sharedPreferencesProvider = once(SharedPreferencesModule_ProvideSharedPreferencesFactory.create(context));
        // The key builder and decryptor are not memoized, but only this memoized factory holds
        // them, so they are built together with the config repository.
        configRepositoryProvider = once(SharedPreferencesModule_ProvideConfigRepositoryFactory.create(sharedPreferencesProvider,
                SharedPreferencesModule_ProvideResponseDecryptorFactory.create(
                        SharedPreferencesModule_ProvideKeyBuilderFactory.create(), sharedPreferencesProvider)));
        // The @AuthenticatedClient client (token and API key) and the @PlainClient one (site: cookie jar, browser headers).
        mangaApiProvider = once(MainModule_ProvideMangaApiFactory.create(
                once(MainModule_ProvideOkHttpClientFactory.create(sharedPreferencesProvider))));
        // Memoized so the site client and BrowserStore receive the very same CookieJarAdapter
        // instance.
        Provider<CookieJarAdapter> cookieJar = once(NetworkModule_Companion_ProvideCookieJarFactory.create(context));
        Provider siteClient = once(NetworkModule_Companion_ProvideMangaHttpClientFactory.create(cookieJar, context));
        // The lambda defers building the site client until ClientProvider is first requested; the
        // cast is needed because siteClient is a raw Provider.
        clientProvider = once(() -> new ClientProvider((okhttp3.OkHttpClient) siteClient.get()));
        userDatabaseProvider = once(RoomModule_ProvideRoomDbFactory.create(context));
        // The repository needs the API, config, database, preferences and the site client, so all
        // of them must be wired before this line.
        mangaRepositoryProvider = once(MainModule_ProvidesMangaRepositoryFactory.create(mangaApiProvider,
                configRepositoryProvider, userDatabaseProvider, sharedPreferencesProvider, clientProvider));
        preferencesHelperProvider = once(MainModule_ProvidePreferencesHelperFactory.create(context));
        userListRepositoryProvider = once(RoomModule_ProvideUserListRepositoryFactory.create(
                userDatabaseProvider, mangaRepositoryProvider, preferencesHelperProvider));
        userDownloadsRepositoryProvider = once(RoomModule_ProvideUserDownloadsRepositoryFactory.create(userDatabaseProvider));
        slayerCookieManagerProvider = once(() -> MainModule.INSTANCE.provideSlayerCookieManager(sharedPreferencesProvider.get()));
        // Combines the shared cookie jar with the cookie manager; neither is created until the
        // store is first requested.
        browserStoreProvider = once(() -> new BrowserStore(cookieJar.get(), slayerCookieManagerProvider.get()));
    }

    public PreferencesHelper preferencesHelper() {
        return preferencesHelperProvider.get();
    }

    /** The graph's object for an injected field of this type, or null. */
    public Object instanceFor(Class<?> type) {
        // Matches Class objects by identity, so a subclass or interface gets null; for example,
        // instanceFor(BrowserStore.class) creates the cookie jar and cookie manager on its first
        // call.
        Provider<?> p = type == SharedPreferences.class ? sharedPreferencesProvider
                : type == PreferencesHelper.class ? preferencesHelperProvider
                : type == SlayerCookieManager.class ? slayerCookieManagerProvider
                : type == BrowserStore.class ? browserStoreProvider : null;
        return p == null ? null : p.get();
    }
}
