/*
 * Logs named events. Both public methods call record, which builds a key from the explicit app id
 * (or else the SDK's id) plus the current token string, and hands the key and event to
 * TaskRunnable kind 13.
 */
package app.events

import android.content.Context
import android.os.Bundle
import app.dispatch.TaskRunnable
import app.sdk.FacebookSdk
import app.tokens.TokenHolder

class TokenStore(val context: Context, val applicationId: String?) {

    fun record(name: String, params: Bundle?) {
        // With no current token, the key's token is null, so events logged with and without a
        // token go to different sessions.
        val key = AccessTokenAppId(applicationId ?: FacebookSdk.getApplicationId(), TokenHolder.current()?.token)
        TaskRunnable(13, key, AppEvent(name, params)).run()
    }

    fun logEvent(name: String, params: Bundle?) {
        record(name, params)
    }

    fun logInternal(name: String, params: Bundle?) {
        record(name, params)
    }
}
