/*
 * Records the last content hash and posts an indexing request to the app's app_indexing path.
 * timer holds the Timer that runs IndexTask.
 */
package app.indexing

import app.events.EventSender
import app.sdk.FacebookSdk
import java.util.Timer
import org.json.JSONObject

class IndexingJob {
    var timer: Timer? = null
    var lastHash: String? = null

    fun schedule(request: JSONObject, digest: String?) {
        // The digest is stored before the post, so it stays stored even when the post throws.
        lastHash = digest
        EventSender.post(FacebookSdk.getApplicationId() + "/app_indexing", request.toString())
    }

    companion object {
        const val TAG = "IndexingJob"
    }
}
