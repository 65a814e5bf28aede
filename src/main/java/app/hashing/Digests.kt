/*
 * Hashes bytes with the named algorithm and returns lowercase hex, two digits per byte. A byte of
 * -1 becomes ff. It returns null when the algorithm is unknown.
 */
package app.hashing

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Digests {

    fun digest(algorithm: String, bytes: ByteArray): String? {
        return try {
            MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }
        } catch (_: NoSuchAlgorithmException) {
            null
        }
    }
}
