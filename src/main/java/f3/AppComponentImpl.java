package f3;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galdedor.mangaslayer.data.database.UserDatabase;
import com.galdedor.mangaslayer.di.MainModule;
import com.galdedor.mangaslayer.di.MainModule_ProvideMangaApiFactory;
import com.galdedor.mangaslayer.di.MainModule_ProvideOkHttpClientFactory;
import com.galdedor.mangaslayer.di.MainModule_ProvidePreferencesHelperFactory;
import com.galdedor.mangaslayer.di.MainModule_ProvidesMangaRepositoryFactory;
import com.galdedor.mangaslayer.di.NetworkModule_Companion_ProvideCookieJarFactory;
import com.galdedor.mangaslayer.di.NetworkModule_Companion_ProvideMangaHttpClientFactory;
import com.galdedor.mangaslayer.di.RoomModule_ProvideRoomDbFactory;
import com.galdedor.mangaslayer.di.RoomModule_ProvideUserDownloadsRepositoryFactory;
import com.galdedor.mangaslayer.di.RoomModule_ProvideUserListRepositoryFactory;
import com.galdedor.mangaslayer.di.SharedPreferencesModule_ProvideConfigRepositoryFactory;
import com.galdedor.mangaslayer.di.SharedPreferencesModule_ProvideKeyBuilderFactory;
import com.galdedor.mangaslayer.di.SharedPreferencesModule_ProvideResponseDecryptorFactory;
import com.galdedor.mangaslayer.di.SharedPreferencesModule_ProvideSharedPreferencesFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Provider;

import api.MangaApi;
import client.ClientProvider;
import client.SlayerCookieManager;
import cookies.CookieJarAdapter;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import okhttp3.OkHttpClient;
import preferences.PreferencesHelper;
import q3.BrowserStore;
import repository.ConfigRepository;
import repository.MangaRepository;
import repository.UserDownloadsRepository;
import repository.UserListRepository;
import x3.EncryptionKeyBuilder;
import x3.ResponseDecryptor;

/**
 * The app's singleton graph, in the shape of Hilt's generated singleton component: every object is
 * built by the di factories, and what must be shared (preferences, database, both OkHttp clients,
 * the API, the cookie jar, the repositories) is held once through DoubleCheck.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class AppComponentImpl {
    public final Application application;
    public final Provider<Context> contextProvider;
    public final Provider<SharedPreferences> sharedPreferencesProvider;
    public final Provider<EncryptionKeyBuilder> keyBuilderProvider;
    public final Provider<ResponseDecryptor> responseDecryptorProvider;
    public final Provider<ConfigRepository> configRepositoryProvider;
    /** The @AuthenticatedClient client: API calls with the token and the API key. */
    public final Provider<OkHttpClient> okHttpClientProvider;
    public final Provider<MangaApi> mangaApiProvider;
    public final Provider<CookieJarAdapter> cookieJarProvider;
    /** The @PlainClient client: the manga site, with the cookie jar and browser headers. */
    public final Provider<OkHttpClient> mangaHttpClientProvider;
    public final Provider<ClientProvider> clientProvider;
    public final Provider<UserDatabase> userDatabaseProvider;
    public final Provider<MangaRepository> mangaRepositoryProvider;
    public final Provider<PreferencesHelper> preferencesHelperProvider;
    public final Provider<UserListRepository> userListRepositoryProvider;
    public final Provider<UserDownloadsRepository> userDownloadsRepositoryProvider;
    public final Provider<SlayerCookieManager> slayerCookieManagerProvider;
    public final Provider<BrowserStore> browserStoreProvider;

    /** What field injection can ask for, by field type. */
    private final Map<Class<?>, Provider<?>> bindings = new LinkedHashMap<>();

    public AppComponentImpl(Application application) {
        this.application = application;
        this.contextProvider = InstanceFactory.create((Context) application);
        this.sharedPreferencesProvider = DoubleCheck.provider(
                SharedPreferencesModule_ProvideSharedPreferencesFactory.create(contextProvider));
        this.keyBuilderProvider = SharedPreferencesModule_ProvideKeyBuilderFactory.create();
        this.responseDecryptorProvider = SharedPreferencesModule_ProvideResponseDecryptorFactory.create(
                keyBuilderProvider, sharedPreferencesProvider);
        this.configRepositoryProvider = DoubleCheck.provider(
                SharedPreferencesModule_ProvideConfigRepositoryFactory.create(sharedPreferencesProvider, responseDecryptorProvider));
        this.okHttpClientProvider = (Provider) DoubleCheck.provider(
                (Provider) MainModule_ProvideOkHttpClientFactory.create(sharedPreferencesProvider));
        this.mangaApiProvider = (Provider) DoubleCheck.provider(
                (Provider) MainModule_ProvideMangaApiFactory.create(okHttpClientProvider));
        this.cookieJarProvider = (Provider) DoubleCheck.provider(
                (Provider) NetworkModule_Companion_ProvideCookieJarFactory.create(contextProvider));
        this.mangaHttpClientProvider = (Provider) DoubleCheck.provider(
                (Provider) NetworkModule_Companion_ProvideMangaHttpClientFactory.create(cookieJarProvider, contextProvider));
        this.clientProvider = DoubleCheck.provider((Provider<ClientProvider>) () -> new ClientProvider(mangaHttpClientProvider.get()));
        this.userDatabaseProvider = (Provider) DoubleCheck.provider(
                (Provider) RoomModule_ProvideRoomDbFactory.create(contextProvider));
        this.mangaRepositoryProvider = (Provider) DoubleCheck.provider(
                (Provider) MainModule_ProvidesMangaRepositoryFactory.create(mangaApiProvider, configRepositoryProvider,
                        userDatabaseProvider, sharedPreferencesProvider, clientProvider));
        this.preferencesHelperProvider = (Provider) DoubleCheck.provider(
                (Provider) MainModule_ProvidePreferencesHelperFactory.create(contextProvider));
        this.userListRepositoryProvider = DoubleCheck.provider(RoomModule_ProvideUserListRepositoryFactory.create(
                userDatabaseProvider, mangaRepositoryProvider, preferencesHelperProvider));
        this.userDownloadsRepositoryProvider = DoubleCheck.provider(
                RoomModule_ProvideUserDownloadsRepositoryFactory.create(userDatabaseProvider));
        this.slayerCookieManagerProvider = DoubleCheck.provider(
                (Provider<SlayerCookieManager>) () -> MainModule.INSTANCE.provideSlayerCookieManager(sharedPreferencesProvider.get()));
        this.browserStoreProvider = DoubleCheck.provider(
                (Provider<BrowserStore>) () -> new BrowserStore(cookieJarProvider.get(), slayerCookieManagerProvider.get()));

        bindings.put(Application.class, InstanceFactory.create(application));
        bindings.put(Context.class, contextProvider);
        bindings.put(SharedPreferences.class, sharedPreferencesProvider);
        bindings.put(PreferencesHelper.class, preferencesHelperProvider);
        bindings.put(SlayerCookieManager.class, slayerCookieManagerProvider);
        bindings.put(BrowserStore.class, browserStoreProvider);
        bindings.put(MangaApi.class, mangaApiProvider);
        bindings.put(ConfigRepository.class, configRepositoryProvider);
        bindings.put(MangaRepository.class, mangaRepositoryProvider);
        bindings.put(UserListRepository.class, userListRepositoryProvider);
        bindings.put(UserDownloadsRepository.class, userDownloadsRepositoryProvider);
        bindings.put(UserDatabase.class, userDatabaseProvider);
        bindings.put(ClientProvider.class, clientProvider);
    }

    public PreferencesHelper preferencesHelper() {
        return preferencesHelperProvider.get();
    }

    /** The graph's object for a field of the given type, or null when the graph has none. */
    public Object instanceFor(Class<?> type) {
        Provider<?> provider = bindings.get(type);
        return provider == null ? null : provider.get();
    }
}
