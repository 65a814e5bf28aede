/*
 * Builds a Cipher for a transformation. It uses the given provider, or else the first installed
 * provider that supports the transformation.
 */
package app.crypto

import java.security.Provider
import javax.crypto.Cipher

class CipherFactory {

    fun create(transformation: String, provider: Provider?): Cipher {
        return if (provider == null) Cipher.getInstance(transformation) else Cipher.getInstance(transformation, provider)
    }
}
