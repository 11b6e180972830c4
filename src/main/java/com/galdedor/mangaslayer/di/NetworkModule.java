package com.galdedor.mangaslayer.di;

import android.content.Context;

import checks.Intrinsics;

import net.CookieJarImpl;

import java.util.ArrayList;

import result.Result;

import client.CookieInterceptor;
import client.HeaderInterceptor;

import cookies.CookieJarAdapter;
import cookies.SharedPreferencesCookieJar;

import okhttp.CookieJar;
import okhttp.OkHttpClient;
import okhttp.OkHttpClientBuilder;

import util.RuntimeSupport;

/**
 * Binds CookieJar to the adapter. The companion builds the jar and the cookie-aware client.
 */
public interface NetworkModule {
    Companion Companion = NetworkModule.Companion.$$INSTANCE;

    CookieJar bindCookieJar(CookieJarAdapter cookieJarAdapter);

    public static final class Companion {
        static final Companion $$INSTANCE = new Companion();

        public final CookieJarAdapter provideCookieJar(Context context) {
            Intrinsics.checkNotNullParameter((Object) context, "context");
            // Mirrors runCatching. The result holds either the jar or a failure wrapper from
            // createFailure.
            Object result;
            try {
                result = new CookieJarImpl();
            } catch (Throwable e) {
                result = RuntimeSupport.createFailure(e);
            }

            // Fall back to a preferences-backed jar when the default one cannot be created
            Throwable failure = Result.exceptionOrNull(result);
            // On failure the error is only logged, and a preferences-backed jar is used instead,
            // so callers always receive a jar.
            if (failure != null) {
                failure.printStackTrace();
                result = new SharedPreferencesCookieJar(context);
            }

            return (CookieJarAdapter) result;
        }

        @PlainClient
        public final OkHttpClient provideMangaHttpClient(CookieJar cookieJar, Context context) {
            Intrinsics.checkNotNullParameter((Object) cookieJar, "cookieJar");
            Intrinsics.checkNotNullParameter((Object) context, "context");
            OkHttpClientBuilder builder = new OkHttpClientBuilder();
            builder.cookieJar = cookieJar;
            HeaderInterceptor headerInterceptor = new HeaderInterceptor(context);
            ArrayList interceptors = builder.interceptors;
            interceptors.add(headerInterceptor);
            interceptors.add(new CookieInterceptor(cookieJar, context));
            OkHttpClient client = new OkHttpClient(builder);
            return client;
        }

        private Companion() {}
    }
}
