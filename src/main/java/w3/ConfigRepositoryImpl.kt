package w3

import android.content.SharedPreferences
import api.MangaApi
import com.galdedor.mangaslayer.di.MainModule_ProvideMangaApiFactory
import com.galdedor.mangaslayer.di.MainModule_ProvideOkHttpClientFactory
import com.google.gson.JsonParser
import repository.ConfigRepository
import x3.ResponseDecryptor

/**
 * Fetches the API's config (an encrypted JSON object of settings) and stores its key/values in the
 * app's config preferences. The API comes from the same factories as the graph's, over the same
 * preferences, because Application builds this repository before anything else exists.
 */
class ConfigRepositoryImpl(
    private val sharedPreferences: SharedPreferences,
    private val responseDecryptor: ResponseDecryptor
) : ConfigRepository {

    private val api: MangaApi by lazy {
        MainModule_ProvideMangaApiFactory.provideMangaApi(
            MainModule_ProvideOkHttpClientFactory.provideOkHttpClient(sharedPreferences)
        )
    }

    override suspend fun fetchConfig() {
        val body = api.config().use { it.string() }
        val config = JsonParser.parseString(responseDecryptor.decrypt(body)).asJsonObject
        val editor = sharedPreferences.edit()
        for ((key, value) in config.entrySet()) {
            when {
                value.isJsonNull -> editor.remove(key)
                value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> editor.putBoolean(key, value.asBoolean)
                value.isJsonPrimitive -> editor.putString(key, value.asString)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.apply()
    }
}
