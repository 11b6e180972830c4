/*
 * Sets up cookie handling and the PlainClient HTTP client. bindCookieJar exposes a
 * CookieJarAdapter wherever a CookieJar is needed. The Companion's providers build that adapter
 * and a client that uses the jar in two places: as OkHttp's cookieJar and inside a
 * CookieInterceptor.
 */
package com.galdedor.mangaslayer.di;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import net.CookieJarImpl;

import java.util.List;

import client.CookieInterceptor;
import client.HeaderInterceptor;

import cookies.CookieJarAdapter;
import cookies.SharedPreferencesCookieJar;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public interface NetworkModule {
    /**
     * Static handle to the Companion singleton, which the factory classes call as
     * NetworkModule.Companion.
     */
    Companion Companion = NetworkModule.Companion.INSTANCE;

    /**
     * Abstract binding with no body, so the CookieJarAdapter is supplied wherever a CookieJar is
     * asked for.
     */
    CookieJar bindCookieJar(CookieJarAdapter cookieJarAdapter);

    public static final class Companion {
        static final Companion INSTANCE = new Companion();

        public final CookieJarAdapter provideCookieJar(Context context) {
            Intrinsics.checkNotNullParameter((Object) context, "context");
            // The result holds either the jar or the Throwable its construction threw.
            Object result;
            try {
                result = new CookieJarImpl();
            } catch (Throwable e) {
                result = e;
            }

            // Fall back to a preferences-backed jar when the default one cannot be created
            Throwable failure = result instanceof Throwable ? (Throwable) result : null;
            // The error is only printed and never rethrown, so callers cannot tell which jar they
            // received.
            if (failure != null) {
                failure.printStackTrace();
                result = new SharedPreferencesCookieJar(context);
            }

            // The cast requires both jar types to be CookieJarAdapter; if one is not, this line
            // throws ClassCastException.
            return (CookieJarAdapter) result;
        }

        @PlainClient
        public final OkHttpClient provideMangaHttpClient(CookieJar cookieJar, Context context) {
            Intrinsics.checkNotNullParameter((Object) cookieJar, "cookieJar");
            Intrinsics.checkNotNullParameter((Object) context, "context");
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The same jar is set on the client and passed to CookieInterceptor, so both work with
            // one jar instance.
            builder.cookieJar(cookieJar);
            HeaderInterceptor headerInterceptor = new HeaderInterceptor(context);
            List<Interceptor> interceptors = builder.interceptors();
            // HeaderInterceptor runs before CookieInterceptor because application interceptors run
            // in the order they were added.
            interceptors.add(headerInterceptor);
            interceptors.add(new CookieInterceptor(cookieJar, context));
            OkHttpClient client = builder.build();
            return client;
        }

        private Companion() {}
    }
}
