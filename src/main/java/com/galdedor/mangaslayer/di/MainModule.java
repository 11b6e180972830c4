package com.galdedor.mangaslayer.di;

import android.content.Context;
import android.content.SharedPreferences;

import httpchain.RealInterceptorChain;

import com.galdedor.mangaslayer.data.database.UserDatabase;
import com.galdedor.mangaslayer.data.download.DownloadManager;
import com.google.gson.Gson;

import checker.DownloadChaptersChecker;

import services.RetrofitBuilder;

import retrofit.CallAdapterFactory;
import retrofit.CompletableFutureCallAdapterFactory;
import retrofit.DefaultConverters;
import retrofit.ExecutorCallAdapterFactory;
import retrofit.OptionalConverters;
import retrofit.Platform;
import retrofit.RetrofitInvocationHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import converter.GsonConverterFactory;

import requests.Request;

import client.ClientProvider;
import client.ResponseInterceptor;
import client.SlayerCookieManager;

import checks.Intrinsics;

import net.NetworkHelper;

import okhttp.CallFactory;
import okhttp.HttpUrl;
import okhttp.HttpUrlBuilder;
import okhttp.Interceptor;
import okhttp.InterceptorChain;
import okhttp.OkHttpClient;
import okhttp.OkHttpClientBuilder;
import okhttp.Response;
import okhttp.RequestBuilder;

import api.MangaApi;

import preferences.PreferencesHelper;

import repository.ConfigRepository;
import repository.MangaRepository;

import repositoryimpl.MangaRepositoryImpl;

/**
 * Stateless holder of provider methods. The generated factories reach it only through INSTANCE.
 */
public final class MainModule {
    public static final MainModule INSTANCE = new MainModule();

    @AuthenticatedClient
    public final OkHttpClient provideOkHttpClient(SharedPreferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        Interceptor interceptor = new Interceptor() {
            @Override
            public final Response intercept(InterceptorChain chain) {
                Intrinsics.checkNotNullParameter(chain, "chain");
                RealInterceptorChain realInterceptorChain = (RealInterceptorChain) chain;
                RequestBuilder requestBuilder = realInterceptorChain.request.newBuilder();
                String string = preferences.getString("jwt_token", "");
                requestBuilder.header("Authorization", string != null ? string : "");
                requestBuilder.header("X-Api-Key", "YOUR_API_KEY");

                return realInterceptorChain.proceed(new Request(requestBuilder));
            }
        };
        ArrayList interceptors = builder.interceptors;
        // Added first, the header interceptor runs outermost. ResponseInterceptor therefore sees
        // the request with its headers, and it handles the response before this interceptor does.
        interceptors.add(interceptor);
        interceptors.add(new ResponseInterceptor(0));

        OkHttpClient client = new OkHttpClient(builder);
        return client;
    }

    public final MangaApi provideMangaApi(@AuthenticatedClient OkHttpClient okHttpClient) {
        Intrinsics.checkNotNullParameter(okHttpClient, "okHttpClient");
        // Builds the Retrofit setup by hand and creates the API proxy from it
        RetrofitBuilder builder = new RetrofitBuilder(1);
        HttpUrlBuilder urlBuilder = new HttpUrlBuilder();
        // A host-only URL parses to a single empty path segment, so the trailing-slash check
        // passes. A base like ".../v1" would end in "v1" and throw.
        urlBuilder.parse(null, "https://api.service.example");
        HttpUrl baseUrl = urlBuilder.build();
        List pathSegments = baseUrl.pathSegments;
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            String message = "baseUrl must end in /: " + baseUrl;
            throw new IllegalArgumentException(message);
        }
        builder.baseUrl = baseUrl;
        // These fields change meaning between builder and built instance. callFactoryOrCache holds
        // the client here and a method cache on the result, and platformOrCallFactory holds the
        // Platform here and the call factory on the result.
        builder.callFactoryOrCache = okHttpClient;
        Gson gson = new Gson();
        GsonConverterFactory converterFactory = new GsonConverterFactory(gson);
        ((List) builder.converterFactories).add(converterFactory);
        if ((HttpUrl) builder.baseUrl == null) {
            throw new IllegalStateException("Base URL required.");
        }
        CallFactory callFactory = (CallFactory) builder.callFactoryOrCache;
        // The fallback is never taken, because okHttpClient was checked non-null above.
        if (callFactory == null) {
            callFactory = new OkHttpClient();
        }
        Executor callbackExecutor = builder.callbackExecutor;
        if (callbackExecutor == null) {
            callbackExecutor = ((Platform) builder.platformOrCallFactory).defaultCallbackExecutor();
        }
        List builderAdapterFactories = (List) builder.callAdapterFactories;
        ArrayList adapterFactories = new ArrayList<>(builderAdapterFactories);
        Platform platform = (Platform) builder.platformOrCallFactory;
        ExecutorCallAdapterFactory executorAdapterFactory = new ExecutorCallAdapterFactory(callbackExecutor);
        // Adapter order is user factories, then CompletableFuture (Java 8 platforms only), then
        // the executor adapter. An earlier factory wins when several fit a return type.
        adapterFactories.addAll(platform.hasJava8Types
                ? Arrays.asList(new CallAdapterFactory[]{CompletableFutureCallAdapterFactory.INSTANCE, executorAdapterFactory})
                : Collections.singletonList(executorAdapterFactory));
        // For example, Gson on a Java 8 platform gives 1 built-in + 1 Gson + 1 Optional = 3.
        int capacity = ((List) builder.converterFactories).size() + 1
                + (((Platform) builder.platformOrCallFactory).hasJava8Types ? 1 : 0);
        ArrayList converterFactories = new ArrayList<>(capacity);
        DefaultConverters defaultConverters = new DefaultConverters();
        defaultConverters.enabled = true;
        // Built-in converters go first so Gson cannot override them. Optional support is appended
        // last.
        converterFactories.add(defaultConverters);
        converterFactories.addAll((List) builder.converterFactories);
        converterFactories.addAll(((Platform) builder.platformOrCallFactory).hasJava8Types
                ? Collections.singletonList(OptionalConverters.INSTANCE)
                : Collections.emptyList());
        HttpUrl retrofitBaseUrl = (HttpUrl) builder.baseUrl;
        // The lists are wrapped so they cannot change after the proxy is built.
        List unmodifiableConverters = Collections.unmodifiableList(converterFactories);
        List unmodifiableAdapters = Collections.unmodifiableList(adapterFactories);
        boolean validateEagerly = builder.validateEagerly;
        RetrofitBuilder retrofit = new RetrofitBuilder();
        retrofit.callFactoryOrCache = new ConcurrentHashMap<>();
        retrofit.platformOrCallFactory = callFactory;
        retrofit.baseUrl = retrofitBaseUrl;
        retrofit.converterFactories = unmodifiableConverters;
        retrofit.callAdapterFactories = (List) unmodifiableAdapters;
        retrofit.callbackExecutor = callbackExecutor;
        retrofit.validateEagerly = validateEagerly;
        // Proxy only works for interfaces.
        if (!MangaApi.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Breadth-first walk over MangaApi and all of its superinterfaces. Any generic one is
        // rejected, and the message names MangaApi when the culprit is a parent.
        ArrayDeque deque = new ArrayDeque<>(1);
        deque.add(MangaApi.class);
        while (!deque.isEmpty()) {
            Class candidate = (Class) deque.removeFirst();
            if (candidate.getTypeParameters().length != 0) {
                StringBuilder messageBuilder = new StringBuilder("Type parameters are unsupported on ");
                messageBuilder.append(candidate.getName());
                if (candidate != MangaApi.class) {
                    messageBuilder.append(" which is an interface of ");
                    messageBuilder.append(MangaApi.class.getName());
                }
                String message = messageBuilder.toString();
                throw new IllegalArgumentException(message);
            }
            Collections.addAll(deque, candidate.getInterfaces());
        }
        // Eager mode parses every abstract method now, so annotation errors surface at startup.
        // Default methods (on Java 8 platforms) and static methods are skipped.
        if (retrofit.validateEagerly) {
            Platform currentPlatform = Platform.PLATFORM;
            for (Method method : MangaApi.class.getDeclaredMethods()) {
                if ((!currentPlatform.hasJava8Types || !method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.loadServiceMethod(method);
                }
            }
        }
        // Every call on the returned interface goes to RetrofitInvocationHandler.
        Object service = Proxy.newProxyInstance(MangaApi.class.getClassLoader(), new Class[]{MangaApi.class},
                new RetrofitInvocationHandler(retrofit));
        Intrinsics.checkNotNullExpressionValue(service, "create(...)");
        return (MangaApi) service;
    }

    /**
     * Nulls are rejected up front, so a miswired graph fails here rather than inside the
     * repository.
     */
    public final MangaRepository providesMangaRepository(MangaApi mangaAPI, ConfigRepository configRepository, UserDatabase userDatabase, SharedPreferences sharedPreferences, ClientProvider clientProvider) {
        Intrinsics.checkNotNullParameter(mangaAPI, "mangaAPI");
        Intrinsics.checkNotNullParameter(configRepository, "configRepository");
        Intrinsics.checkNotNullParameter(userDatabase, "userDatabase");
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        Intrinsics.checkNotNullParameter(clientProvider, "clientProvider");
        MangaRepository mangaRepository = new MangaRepositoryImpl(mangaAPI, configRepository, userDatabase, sharedPreferences, clientProvider);
        return mangaRepository;
    }

    public final PreferencesHelper providePreferencesHelper(Context context) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        return new PreferencesHelper(context);
    }

    public final SlayerCookieManager provideSlayerCookieManager(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter((Object) sharedPreferences, "sharedPreferences");
        return new SlayerCookieManager(sharedPreferences);
    }

    public final NetworkHelper provideNetworkHelper(Context context) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        return new NetworkHelper(context);
    }

    public final DownloadManager provideDownloadManager(Context context, @PlainClient OkHttpClient httpClient) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        Intrinsics.checkNotNullParameter((Object) httpClient, "httpClient");
        return new DownloadManager(context);
    }

    public final DownloadChaptersChecker provideDownloadChaptersChecker(Context context) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        return new DownloadChaptersChecker(context);
    }

    /**
     * The constructor is private, so INSTANCE is the only instance.
     */
    private MainModule() {}
}
