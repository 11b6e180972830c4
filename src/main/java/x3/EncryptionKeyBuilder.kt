package x3

import java.security.MessageDigest
import javax.crypto.spec.SecretKeySpec

/** The AES key of an encrypted API answer: SHA-256 over the API key (the X-Api-Key sent), ":" and the salt. */
class EncryptionKeyBuilder {
    fun build(salt: ByteArray, apiKey: String = "YOUR_API_KEY"): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update("$apiKey:".toByteArray())
        digest.update(salt)
        return SecretKeySpec(digest.digest(), "AES")
    }
}
