/*
 * A timer task that snapshots a view tree as nested JSON. Each node gets its class name, text
 * views also get their text, and groups get their children. The result is passed as a string, with
 * the job, to TaskRunnable kind 20.
 */
package app.indexing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dispatch.TaskRunnable
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject

class IndexTask(val root: View, val job: IndexingJob) : TimerTask() {

    override fun run() {
        TaskRunnable(20, describe(root).toString(), job).run()
    }

    /**
     * Recurses depth-first in child order. An EditText is a TextView, so its text is included too.
     */
    private fun describe(view: View): JSONObject {
        val json = JSONObject().put("class", view.javaClass.name)
        if (view is TextView) {
            json.put("text", view.text.toString())
        }
        if (view is ViewGroup) {
            json.put("children", JSONArray((0 until view.childCount).map { describe(view.getChildAt(it)) }))
        }
        return json
    }
}
