/*
 * Posts a session's events as one JSON array to the app's activities path under
 * FacebookSdk.graphUrl.
 */
package app.events

import app.sdk.FacebookSdk
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray

object EventSender {

    fun send(key: AccessTokenAppId, session: Session) {
        val body = JSONArray(session.events.map { it.json }).toString()
        // Only a 200 reply clears the session. Any other status keeps the events for a later send.
        if (post(key.applicationId + "/activities", body) == 200) {
            session.events.clear()
        }
    }

    /**
     * Returns the HTTP status. Reading responseCode waits for the reply, and an IO failure
     * propagates to the caller.
     */
    fun post(path: String, body: String): Int {
        val connection = URL(FacebookSdk.graphUrl + "/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.responseCode
    }
}
