package x3

import android.util.Base64
import com.google.gson.JsonParser
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/** Opens an encrypted API answer: {"salt", "iv", "data"} in Base64, data AES/CBC/PKCS5Padding under the salt's key. */
class ResponseDecryptor {
    private val keyBuilder = EncryptionKeyBuilder()

    fun decrypt(body: String): String {
        val envelope = JsonParser.parseString(body).asJsonObject
        fun part(name: String) = Base64.decode(envelope.get(name).asString, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, keyBuilder.build(part("salt")), IvParameterSpec(part("iv")))
        return String(cipher.doFinal(part("data")))
    }
}
