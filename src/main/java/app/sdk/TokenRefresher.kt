/*
 * Tracks with an atomic flag whether a refresh is in progress, and exposes the token holder.
 * config is a shared instance.
 */
package app.sdk

import app.tokens.TokenHolder
import java.util.concurrent.atomic.AtomicBoolean

class TokenRefresher {
    val inProgress = AtomicBoolean(false)

    fun tokenCache(): TokenHolder {
        return TokenHolder
    }

    companion object {
        val config = TokenRefresher()
    }
}
