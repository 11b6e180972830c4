package client

import android.content.SharedPreferences
import okhttp3.Interceptor
import okhttp3.Response
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.getOrNull

/**
 * Watches the API's answers for the authenticated client. A 401 to a request that carried a token
 * means the server no longer accepts the stored "jwt_token": it is moved to "old_jwt_token" (which
 * LoginFragment compares with the next sign-in's token) so the app shows the user as signed out.
 * The int is the shrunk class's case selector; 0 is the only case.
 */
class ResponseInterceptor(@Suppress("unused") private val selector: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (response.code == 401 && !request.header("Authorization").isNullOrEmpty()) {
            // The preferences are the graph's, registered in Injekt once the app has started.
            val preferences = Injekt.getOrNull<SharedPreferences>() ?: return response
            val token = preferences.getString("jwt_token", null)
            if (token != null && token == request.header("Authorization")) {
                preferences.edit().putString("old_jwt_token", token).remove("jwt_token").apply()
            }
        }
        return response
    }
}
