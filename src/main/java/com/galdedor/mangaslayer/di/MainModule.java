/*
 * Builds the app's main shared objects: an OkHttpClient that adds auth headers, a Retrofit
 * MangaApi on top of it, the manga repository and several helpers. Each provider checks its
 * arguments for null and returns a new object. The module keeps no state apart from INSTANCE. The
 * client from provideOkHttpClient feeds provideMangaApi, and the MangaApi feeds
 * providesMangaRepository, so they must be resolved in that order.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdedor.mangaslayer.data.database.UserDatabase;
import com.galdedor.mangaslayer.data.download.DownloadManager;
import com.google.gson.Gson;

import com.galdedor.mangaslayer.utils.DownloadChaptersChecker;

import retrofit2.Retrofit;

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

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.Request;

import client.ClientProvider;
import client.ResponseInterceptor;
import client.SlayerCookieManager;

import kotlin.jvm.internal.Intrinsics;

import net.NetworkHelper;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;

import api.MangaApi;

import preferences.PreferencesHelper;

import repository.ConfigRepository;
import repository.MangaRepository;

import repositoryimpl.MangaRepositoryImpl;

public final class MainModule {
    /**
     * The only instance, used by every factory class; the private constructor stops any others
     * being made.
     */
    public static final MainModule INSTANCE = new MainModule();

    /**
     * Tagged AuthenticatedClient to keep it apart from the PlainClient client. Every request gets
     * Authorization set to the stored jwt_token string exactly as saved, or empty if none is
     * saved, plus a fixed X-Api-Key header.
     */
    @AuthenticatedClient
    public final OkHttpClient provideOkHttpClient(SharedPreferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Interceptor interceptor = new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                Intrinsics.checkNotNullParameter(chain, "chain");
                Request.Builder requestBuilder = chain.request().newBuilder();
                // Read on each request, so a token saved after the client is built is used from
                // the next call onward.
                String token = preferences.getString("jwt_token", "");
                // header() replaces any existing value and rejects null, so a null from getString
                // is sent as an empty header instead.
                requestBuilder.header("Authorization", token != null ? token : "");
                requestBuilder.header("X-Api-Key", "YOUR_API_KEY");

                return chain.proceed(requestBuilder.build());
            }
        };
        // Application interceptors run in list order. This one adds the headers first,
        // ResponseInterceptor then sees the changed request, and the response passes back through
        // them in reverse.
        List<Interceptor> interceptors = builder.interceptors();
        interceptors.add(interceptor);
        interceptors.add(new ResponseInterceptor(0));

        OkHttpClient client = builder.build();
        return client;
    }

    public final MangaApi provideMangaApi(@AuthenticatedClient OkHttpClient okHttpClient) {
        Intrinsics.checkNotNullParameter(okHttpClient, "okHttpClient");
        // Builds the Retrofit setup and creates the API proxy from it
        Retrofit.Builder builder = new Retrofit.Builder();
        // The base URL comes from the mangaslayer.api.url system property when it is set,
        // otherwise from the default. HttpUrl.get throws IllegalArgumentException on a value it
        // cannot parse.
        HttpUrl baseUrl = HttpUrl.get(System.getProperty("mangaslayer.api.url", "https://api.service.example"));
        List pathSegments = baseUrl.pathSegments();
        // The base must end in a slash, which shows up as an empty last path segment. A path of
        // /v1/ gives segments v1 and "" and passes, /v1 gives only v1 and throws, and a bare host
        // parses as / and passes.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            String message = "baseUrl must end in /: " + baseUrl;
            throw new IllegalArgumentException(message);
        }
        builder.baseUrl(baseUrl);
        builder.client(okHttpClient);
        Gson gson = new Gson();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        builder.addConverterFactory(converterFactory);
        Retrofit retrofit = builder.build();
        // Rejects a type that is not an interface, then checks MangaApi and every interface it
        // extends for type parameters.
        if (!MangaApi.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Starts with MangaApi alone. Each visited interface queues its own parent interfaces, so
        // the loop ends once the whole hierarchy has been visited breadth-first.
        ArrayDeque deque = new ArrayDeque<>(1);
        deque.add(MangaApi.class);
        while (!deque.isEmpty()) {
            Class candidate = (Class) deque.removeFirst();
            if (candidate.getTypeParameters().length != 0) {
                StringBuilder messageBuilder = new StringBuilder("Type parameters are unsupported on ");
                messageBuilder.append(candidate.getName());
                // The extra text names MangaApi only when the bad type is one of its parent
                // interfaces.
                if (candidate != MangaApi.class) {
                    messageBuilder.append(" which is an interface of ");
                    messageBuilder.append(MangaApi.class.getName());
                }
                String message = messageBuilder.toString();
                throw new IllegalArgumentException(message);
            }
            Collections.addAll(deque, candidate.getInterfaces());
        }
        // Every call on the returned interface goes to Retrofit's invocation handler.
        Object service = retrofit.create(MangaApi.class);
        Intrinsics.checkNotNullExpressionValue(service, "create(...)");
        return (MangaApi) service;
    }

    /**
     * Passes all five checked dependencies straight to MangaRepositoryImpl and returns it as
     * MangaRepository.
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

    /**
     * These helper providers each build a new object from their argument on every call.
     */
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
     * Private, so INSTANCE stays the only instance.
     */
    private MainModule() {}
}
