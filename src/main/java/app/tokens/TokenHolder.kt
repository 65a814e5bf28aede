/*
 * Holds the current access token. setCurrent replaces it and, when save is true, also writes the
 * token string to private shared preferences through FacebookSdk's application context, so
 * sdkInitialize must run first.
 */
package app.tokens

import android.content.Context
import app.sdk.AccessToken
import app.sdk.FacebookSdk

object TokenHolder {
    var current: AccessToken? = null

    fun current(): AccessToken? {
        return current
    }

    fun setCurrent(token: AccessToken, save: Boolean) {
        current = token
        // apply writes asynchronously, while the in-memory token is already set by this point.
        if (save) {
            FacebookSdk.getApplicationContext()
                .getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE)
                .edit().putString("token", token.token).apply()
        }
    }
}
