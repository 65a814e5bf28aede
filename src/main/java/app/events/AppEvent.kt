/*
 * Represents an event as JSON: the name goes under _eventName, then each bundle entry is wrapped
 * into a JSON value. A bundle key of _eventName would overwrite the name.
 */
package app.events

import android.os.Bundle
import org.json.JSONObject

class AppEvent(val name: String, params: Bundle?) {
    val json: JSONObject = JSONObject().put("_eventName", name)

    init {
        params?.keySet()?.forEach { json.put(it, JSONObject.wrap(params.get(it))) }
    }
}
