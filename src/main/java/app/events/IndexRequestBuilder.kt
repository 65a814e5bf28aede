/*
 * Builds the indexing request body: the view tree under tree, the app id, and access_token only
 * when a token is given.
 */
package app.events

import app.sdk.AccessToken
import org.json.JSONObject

object IndexRequestBuilder {

    fun build(content: String, token: AccessToken?, appId: String): JSONObject {
        val request = JSONObject().put("tree", content).put("app_id", appId)
        if (token != null) {
            request.put("access_token", token.token)
        }
        return request
    }
}
