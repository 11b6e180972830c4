/*
 * Downloads the API's encrypted config, decrypts it with ResponseDecryptor and copies each
 * top-level JSON entry into the given SharedPreferences. The API client is built from the module
 * factories with these same preferences, lazily on the first fetch.
 */
package w3

import android.content.SharedPreferences
import api.MangaApi
import com.galdedor.mangaslayer.di.MainModule_ProvideMangaApiFactory
import com.galdedor.mangaslayer.di.MainModule_ProvideOkHttpClientFactory
import com.google.gson.JsonParser
import repository.ConfigRepository
import x3.ResponseDecryptor

/** Fetches the API's encrypted config into the config preferences (Application builds it before the graph's API). */
class ConfigRepositoryImpl(private val sharedPreferences: SharedPreferences, private val responseDecryptor: ResponseDecryptor) : ConfigRepository {
    private val api: MangaApi by lazy {
        MainModule_ProvideMangaApiFactory.provideMangaApi(MainModule_ProvideOkHttpClientFactory.provideOkHttpClient(sharedPreferences))
    }

    override suspend fun fetchConfig() {
        val config = JsonParser.parseString(responseDecryptor.decrypt(api.config().string())).asJsonObject
        val editor = sharedPreferences.edit()
        // A JSON null removes the key, and a boolean is stored as a boolean. Any other primitive
        // is stored as its string, so 5 becomes "5", and objects or arrays are stored as their
        // JSON text.
        for ((key, v) in config.entrySet()) when {
            v.isJsonNull -> editor.remove(key)
            v.isJsonPrimitive && v.asJsonPrimitive.isBoolean -> editor.putBoolean(key, v.asBoolean)
            else -> editor.putString(key, if (v.isJsonPrimitive) v.asString else v.toString())
        }
        // apply changes the in-memory values at once and writes to disk asynchronously.
        editor.apply()
    }
}
