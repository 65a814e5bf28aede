/*
 * Tests the logging path end to end under Robolectric. Two events logged through ViewBridge reach
 * a local GraphServer on flush, in one request, in order and with their parameters.
 */
package app

import android.content.Context
import android.os.Bundle
import app.bridge.ViewBridge
import app.events.FlushManager
import app.sdk.FacebookSdk
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Example {

    /**
     * resetEvents clears shared singletons, so later tests start with no session or pending flush.
     */
    @After
    fun reset() {
        resetEvents()
    }

    @Test
    fun logsTwoEventsAndSendsThemOnFlush() {
        val context: Context = RuntimeEnvironment.getApplication()
        FacebookSdk.sdkInitialize(context, "example-app")
        // Creating the server also points FacebookSdk.graphUrl at it, so it must exist before the
        // flush.
        val server = GraphServer()

        val bridge = ViewBridge(context)
        bridge.logEvent("app_opened", null)
        bridge.logEvent("item_viewed", Bundle().apply { putString("item", "tea") })
        // A direct flush sends at once, without waiting for any scheduled flush.
        FlushManager.flush(0)
        server.stop()

        // single fails unless exactly one request arrived, which shows both events went out in one
        // batch.
        val (path, body) = server.requests.single()
        assertEquals("/example-app/activities", path)
        val events = JSONArray(body)
        assertEquals(listOf("app_opened", "item_viewed"), (0 until events.length()).map { events.getJSONObject(it).getString("_eventName") })
        assertEquals("tea", events.getJSONObject(1).getString("item"))
    }
}
