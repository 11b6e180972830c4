/*
 * Inspects each response after the server answers. A 401 to a request that sent an Authorization
 * header retires the stored token only when that header equals it, so a 401 for an older token
 * leaves a newer one in place. The response itself is always passed through unchanged.
 */
package client

import android.content.SharedPreferences
import okhttp3.Interceptor
import okhttp3.Response
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.getOrNull

/** A 401 to the stored "jwt_token" moves it to "old_jwt_token" (LoginFragment reads it): the user shows signed out. */
class ResponseInterceptor(@Suppress("unused") private val selector: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (response.code == 401 && !request.header("Authorization").isNullOrEmpty()) {
            // Without a registered SharedPreferences, the response is returned untouched.
            val preferences = Injekt.getOrNull<SharedPreferences>() ?: return response
            val token = preferences.getString("jwt_token", null)
            if (token != null && token == request.header("Authorization"))
                preferences.edit().putString("old_jwt_token", token).remove("jwt_token").apply()
        }
        return response
    }
}
