package stub

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Random
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The app's remote config, its latest version and APK, and the site's browser challenge. */
class ConfigState {
    val values = linkedMapOf<String, Any?>("support_email" to "support@service.example", "comments_enabled" to true)
    var versionCode: Long = 1
    var apkSize: Int = 64 * 1024

    /** While on, the site answers requests without the clearance cookie with the challenge page. */
    @Volatile var challenge = false
    val clearance: String = UUID.randomUUID().toString()
}

fun StubServer.registerConfig() {
    // Encrypted as x3.ResponseDecryptor opens it: {"salt","iv","data"}, AES/CBC under SHA-256("<X-Api-Key>:" + salt).
    api("GET", "/config") { req ->
        val apiKey = req.header("X-Api-Key")
        if (apiKey.isNullOrEmpty()) error(401, "missing api key") else {
            val config = LinkedHashMap(state.config.values).apply { put("version_code", state.config.versionCode) }
            json(encrypt(gson.toJson(config), apiKey))
        }
    }

    api("GET", "/version") { req ->
        json(mapOf("versionCode" to state.config.versionCode, "url" to "http://${req.header("Host")}/apk"))
    }

    api("GET", "/apk") { StubServer.Response(200, apk(state.config.apkSize, state.config.versionCode), "application/vnd.android.package-archive") }
}

private fun encrypt(text: String, apiKey: String): Map<String, String> {
    val random = SecureRandom()
    val salt = ByteArray(16).also(random::nextBytes)
    val iv = ByteArray(16).also(random::nextBytes)
    val digest = MessageDigest.getInstance("SHA-256")
    digest.update("$apiKey:".toByteArray())
    digest.update(salt)
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(digest.digest(), "AES"), IvParameterSpec(iv))
    val b64 = Base64.getEncoder()
    return mapOf("salt" to b64.encodeToString(salt), "iv" to b64.encodeToString(iv), "data" to b64.encodeToString(cipher.doFinal(text.toByteArray())))
}

/** A small APK-shaped zip: a manifest naming the version and a payload of about [size] bytes. */
private fun apk(size: Int, versionCode: Long): ByteArray {
    val out = ByteArrayOutputStream(size + 1024)
    ZipOutputStream(out).use { zip ->
        zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
        zip.write("<manifest package=\"com.galdedor.mangaslayer\" versionCode=\"$versionCode\"/>".toByteArray())
        zip.closeEntry()
        zip.putNextEntry(ZipEntry("classes.dex"))
        zip.write(ByteArray(size).also(Random(versionCode)::nextBytes))
        zip.closeEntry()
    }
    return out.toByteArray()
}

/** The site's challenge answer to a request without the clearance cookie while the challenge is on, else null. */
internal fun StubServer.siteChallenge(ex: HttpExchange): StubServer.Response? {
    if (!state.config.challenge) return null
    val cookies = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }.map { it.trim() }
    if ("cf_clearance=${state.config.clearance}" in cookies) return null
    val page = """<!DOCTYPE html><html><head><title>Just a moment...</title></head><body><p>Checking your browser</p>
        |<script>document.cookie = "cf_clearance=${state.config.clearance}; path=/"; location.reload();</script></body></html>""".trimMargin()
    return html(page, 403, mapOf("cf-mitigated" to "challenge"))
}
