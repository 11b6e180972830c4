package x3

import java.security.MessageDigest
import javax.crypto.spec.SecretKeySpec

/**
 * Builds the AES key of an encrypted API answer: SHA-256 over the app's API key (the X-Api-Key the
 * authenticated client sends), ":" and the answer's salt.
 */
class EncryptionKeyBuilder {

    fun build(salt: ByteArray, apiKey: String = API_KEY): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update("$apiKey:".toByteArray(Charsets.UTF_8))
        digest.update(salt)
        return SecretKeySpec(digest.digest(), "AES")
    }

    companion object {
        const val API_KEY = "YOUR_API_KEY"
    }
}
