package x3

import android.util.Base64
import com.google.gson.JsonParser
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/**
 * Opens an encrypted API answer: a JSON object {"salt", "iv", "data"}, each Base64, where data is
 * AES/CBC/PKCS5Padding ciphertext under the key EncryptionKeyBuilder derives from the salt.
 */
class ResponseDecryptor {
    private val keyBuilder = EncryptionKeyBuilder()

    fun decrypt(body: String): String {
        val envelope = JsonParser.parseString(body).asJsonObject
        val salt = Base64.decode(envelope.get("salt").asString, Base64.DEFAULT)
        val iv = Base64.decode(envelope.get("iv").asString, Base64.DEFAULT)
        val data = Base64.decode(envelope.get("data").asString, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, keyBuilder.build(salt), IvParameterSpec(iv))
        return String(cipher.doFinal(data), Charsets.UTF_8)
    }
}
