/*
 * A process-wide holder for the application context and id set by sdkInitialize, plus the base URL
 * for every graph request. Both getters throw until sdkInitialize has run.
 */
package app.sdk

import android.content.Context

object FacebookSdk {
    private lateinit var context: Context
    private lateinit var appId: String
    var graphUrl = "https://graph.facebook.com"

    fun sdkInitialize(context: Context, applicationId: String) {
        // Keeps the application context rather than the one passed in, so an activity context is
        // not retained.
        this.context = context.applicationContext
        appId = applicationId
    }

    fun getApplicationContext(): Context {
        return context
    }

    fun getApplicationId(): String {
        return appId
    }
}
