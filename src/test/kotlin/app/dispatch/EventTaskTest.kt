/*
 * Tests TaskRunnable under Robolectric, where the first argument picks the work. Kind 12 applies
 * token refreshes, 13 queues events and schedules flushes, 14 sends a session, 15 logs an
 * initialize event when the kits change, 16 attaches a text watcher, 17 tracks ids, 18 logs an
 * internal event, 19 restarts an indexing timer, and 20 posts indexing content. Each test gets a
 * fresh local GraphServer and an initialized SDK; afterwards the server is stopped and resetEvents
 * clears shared state.
 */
package app.dispatch

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.GraphServer
import app.common.RequestSpec
import app.config.FontConfig
import app.crash.CrashReporter
import app.events.AccessTokenAppId
import app.events.AppEvent
import app.events.FlushManager
import app.events.Session
import app.events.TokenStore
import app.hashing.Digests
import app.ids.IdTracker
import app.indexing.IndexTask
import app.indexing.IndexingJob
import app.resetEvents
import app.sdk.AccessToken
import app.sdk.FacebookSdk
import app.sdk.PendingEntry
import app.sdk.RequestBatch
import app.sdk.RequestCallback
import app.sdk.Response
import app.sdk.TokenRefresher
import app.tokens.TokenHolder
import app.watchers.InputWatcher
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventTaskTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val userId = "user"
    /**
     * The default token for refresh entries. Its expiry Date(1000), data-access expiry Date(2000)
     * and permissions a, b, c act as the fallbacks that the expiry tests check.
     */
    private val old = token("old", userId)
    /**
     * JUnit creates a new instance per test, so each test gets its own server, and graphUrl points
     * at it.
     */
    private val server = GraphServer()

    @Before
    fun start() {
        FacebookSdk.sdkInitialize(context, "events-app")
    }

    @After
    fun reset() {
        // Stops this test's server, then clears shared singletons.
        server.stop()
        resetEvents()
    }

    /**
     * Fixed permissions and dates, so that tests can tell kept values from replaced ones.
     */
    private fun token(token: String, user: String): AccessToken {
        return AccessToken(token, "events-app", user, listOf("a"), listOf("b"), listOf("c"), "source", Date(1000), Date(0), Date(2000), "graph")
    }

    /**
     * Runs one kind 12 batch holding a single entry whose refresher starts in progress, and
     * asserts the run clears that flag. flagged sets the entry's attempt flag. callbacks holds
     * (callback, response) pairs for the run to invoke.
     */
    private fun refresh(spec: RequestSpec, flagged: Boolean, entryToken: AccessToken = old, callbacks: ArrayList<Any?> = arrayListOf()): TokenRefresher {
        val refresher = TokenRefresher().apply { inProgress.set(true) }
        val entry = PendingEntry(entryToken, spec, AtomicBoolean(flagged), listOf("p"), listOf("r"), listOf("d"), refresher)
        TaskRunnable(12, callbacks, RequestBatch(listOf(entry))).run()
        assertFalse(refresher.inProgress.get())
        return refresher
    }

    /**
     * Lists each event's _eventName in array order.
     */
    private fun names(events: JSONArray): List<String> {
        return (0 until events.length()).map { events.getJSONObject(it).getString("_eventName") }
    }

    @Test
    fun kindTwelveRefreshesTheCurrentTokenAfterTheCallbacks() {
        TokenHolder.current = old
        val response = Response(JSONObject())
        val seen = mutableListOf<Any?>()
        // Records the response, plus the token current while the callback runs, to show that
        // callbacks come before the replacement.
        val callback = RequestCallback { seen.add(it); seen.add(TokenHolder.current) }
        val before = Date().time

        // The spec gives a new token, no absolute expiry, a relative 3600 seconds, and a
        // data-access expiry of 1700 seconds.
        refresh(RequestSpec("new", 0, 3600, 1700L, null), true, callbacks = arrayListOf(Pair(callback, response)))

        // The callback saw old, so the token was replaced only after it ran.
        assertEquals(listOf(response, old), seen)
        val current = TokenHolder.current!!
        assertEquals("new", current.token)
        // 3600 seconds is 3,600,000 ms. The extra 10,000 ms covers the time the test itself takes.
        assertTrue(current.expiresAt.time - before in 3_600_000L..3_610_000L)
        // With the attempt flag set, the permission lists come from the entry, not from the old
        // token.
        assertEquals(listOf(listOf("p"), listOf("r"), listOf("d")), listOf(current.permissions, current.declinedPermissions, current.expiredPermissions))
        // 1700 seconds times 1000 gives 1,700,000 ms.
        assertEquals(Date(1_700_000L), current.dataAccessExpiresAt)
        // The spec's null graph domain keeps the old token's value.
        assertEquals("graph", current.graphDomain)
        // The new token string was also saved to the token preferences.
        assertEquals("new", context.getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE).getString("token", null))
    }

    @Test
    fun kindTwelveTakesTheAbsoluteExpiryElseTheOldOne() {
        TokenHolder.current = old
        // The absolute 5000 s expiry beats the relative 3600 and becomes Date(5,000,000). With no
        // new token, the old string stays. With the flag clear, the old permissions stay. A null
        // data-access expiry falls back to Date(2000), and the spec's graph domain replaces the
        // old one.
        refresh(RequestSpec(null, 5000, 3600, null, "other"), false)
        val absolute = TokenHolder.current!!
        assertEquals(listOf<Any?>("old", Date(5_000_000L), listOf("a"), Date(2000), "other"), listOf(absolute.token, absolute.expiresAt, absolute.permissions, absolute.dataAccessExpiresAt, absolute.graphDomain))

        TokenHolder.current = old
        // With both expiries at 0, the old expiry Date(1000) is kept.
        refresh(RequestSpec(null, 0, 0, null, null), true)
        assertEquals(Date(1000), TokenHolder.current!!.expiresAt)
    }

    @Test
    fun kindTwelveReplacesNothingForANoOpAnotherUserOrNoToken() {
        TokenHolder.current = old
        // No new token and a clear flag leave the very same object current, even with a 3600 s
        // expiry.
        refresh(RequestSpec(null, 0, 3600, null, null), false)
        assertSame(old, TokenHolder.current)
        // An entry for another user leaves the current token alone.
        refresh(RequestSpec("new", 0, 0, null, null), true, token("old", "other-user"))
        assertSame(old, TokenHolder.current)

        TokenHolder.current = null
        // With no current token, nothing is created.
        refresh(RequestSpec("new", 0, 0, null, null), true)
        assertNull(TokenHolder.current)
    }

    @Test
    fun kindThirteenAddsTheEventAndSchedulesOneFlush() {
        val key = AccessTokenAppId("events-app", null)
        TaskRunnable(13, key, AppEvent("first", null)).run()
        // The first event schedules a flush; the second event must reuse it.
        val flush = FlushManager.scheduledFlush!!
        TaskRunnable(13, key, AppEvent("second", null)).run()
        assertSame(flush, FlushManager.scheduledFlush)
        assertEquals(listOf("first", "second"), FlushManager.store.find(key)!!.events.map { it.name })

        // Once FlushManager is disabled, events are dropped and no session is created.
        CrashReporter.disabled.add(FlushManager::class.java)
        TaskRunnable(13, AccessTokenAppId("disabled-app", null), AppEvent("third", null)).run()
        assertNull(FlushManager.store.sessions[AccessTokenAppId("disabled-app", null)])
    }

    @Test
    fun kindThirteenFlushesAtOnceAboveAHundredEventsUnlessFlushesAreExplicit() {
        val key = AccessTokenAppId("events-app", null)
        // By the time 101 events are queued, all of them have gone out in a single request and the
        // store is empty.
        repeat(101) { TaskRunnable(13, key, AppEvent("e$it", null)).run() }
        assertEquals(101, JSONArray(server.requests.single().second).length())
        assertEquals(0, FlushManager.store.sessionCount())

        // Behavior 2 suppresses the immediate send. The finally block restores 0 so that later
        // tests see the default.
        FontConfig.flushBehavior = 2
        try {
            repeat(101) { TaskRunnable(13, key, AppEvent("e$it", null)).run() }
        } finally {
            FontConfig.flushBehavior = 0
        }
        // Still only the first request was sent; all 101 new events are waiting.
        assertEquals(1, server.requests.size)
        assertEquals(101, FlushManager.store.sessionCount())
    }

    @Test
    fun kindFourteenSendsTheSessionAndEmptiesIt() {
        val session = Session().apply { add(AppEvent("one", null)); add(AppEvent("two", null)) }
        TaskRunnable(14, AccessTokenAppId("events-app", null), session).run()
        val (path, body) = server.requests.single()
        assertEquals("/events-app/activities", path)
        assertEquals(listOf("one", "two"), names(JSONArray(body)))
        // The 200 reply emptied the session.
        assertEquals(0, session.events.size)

        // With the server stopped, the post fails. FlushManager is then reported as disabled and
        // the unsent event stays.
        server.stop()
        session.add(AppEvent("three", null))
        TaskRunnable(14, AccessTokenAppId("events-app", null), session).run()
        assertTrue(CrashReporter.isDisabled(FlushManager::class.java))
        assertEquals(1, session.events.size)
    }

    @Test
    fun kindFifteenLogsTheInitializeEventOnlyWhenTheKitsChange() {
        val preferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
        // The first run logs fb_sdk_initialize because the stored mask of 5 differs. The
        // assertions show 0 stored afterwards, so the second run logs nothing.
        preferences.edit().putInt("kitsBitmask", 5).commit()
        val logger = TokenStore(context, "kits-app")
        TaskRunnable(15, context, logger).run()
        TaskRunnable(15, context, logger).run()
        assertEquals(listOf("fb_sdk_initialize"), FlushManager.store.find(AccessTokenAppId("kits-app", null))!!.events.map { it.name })
        assertEquals(0, preferences.getInt("kitsBitmask", -1))
    }

    @Test
    fun kindSixteenWatchesOnlyAnEditText() {
        val text = EditText(context)
        val watcher = InputWatcher()
        TaskRunnable(16, text, watcher).run()
        // Typing updates the watcher only because the run attached it.
        text.setText("typed")
        assertEquals("typed", watcher.text)

        // A plain View is not an EditText; the run only has to finish without throwing.
        TaskRunnable(16, View(context), InputWatcher()).run()
    }

    @Test
    fun kindSeventeenAddsTheEntriesOfASeenIdUntilTheSixthAddition() {
        IdTracker.blocked.apply { clear(); add(1) }
        IdTracker.seen.apply { clear(); addAll(listOf(1, 2)) }
        IdTracker.getList().clear()
        IdTracker.count = 0

        // Id 1 is blocked and id 3 was never seen, so neither call adds anything.
        TaskRunnable(17, 1, listOf("blocked")).run()
        TaskRunnable(17, 3, listOf("unseen")).run()
        assertEquals(emptyList<Any?>(), IdTracker.getList())

        TaskRunnable(17, 2, listOf("a")).run()
        // A later call's entries go to the front, giving b, c, a.
        TaskRunnable(17, 2, listOf("b", "c")).run()
        assertEquals(listOf("b", "c", "a"), IdTracker.getList())
        repeat(3) { TaskRunnable(17, 2, listOf("x")).run() }
        // Two calls plus three more make five additions.
        assertEquals(5, IdTracker.count)
        // The sixth addition empties the list and resets the count to 0.
        TaskRunnable(17, 2, listOf("y")).run()
        assertEquals(emptyList<Any?>(), IdTracker.getList())
        assertEquals(0, IdTracker.count)
    }

    @Test
    fun kindEighteenRecordsTheInternalEventForTheSdkApp() {
        // Logs under the SDK's app id with a null token, because no token is current.
        TaskRunnable(18, "internal", Bundle()).run()
        assertEquals(listOf("internal"), FlushManager.store.find(AccessTokenAppId("events-app", null))!!.events.map { it.name })
    }

    @Test
    fun kindNineteenStartsANewTimerThatSendsTheViewTree() {
        val root = TextView(context).apply { text = "indexed" }
        // The JSON that IndexTask produces for this single TextView.
        val tree = JSONObject().put("class", TextView::class.java.name).put("text", "indexed").toString()
        val oldTimer = Timer()
        // lastHash is preset to this tree's digest, yet the assertions below expect the tree to be
        // sent.
        val job = IndexingJob().apply { timer = oldTimer; lastHash = Digests.digest("MD5", tree.toByteArray()) }

        TaskRunnable(19, job, IndexTask(root, job)).run()
        try {
            assertNotSame(oldTimer, job.timer)
            // Scheduling on a cancelled Timer throws IllegalStateException, which shows that the
            // old timer was cancelled.
            assertThrows(IllegalStateException::class.java) { oldTimer.schedule(object : TimerTask() { override fun run() {} }, 0L) }
            // The new timer runs on its own thread, so the test polls for up to five seconds,
            // reading requests under the server's lock.
            val deadline = System.currentTimeMillis() + 5000
            while (synchronized(server.requests) { server.requests.isEmpty() } && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }
            assertEquals(tree, JSONObject(server.requests.first().second).getString("tree"))
        } finally {
            // Cancels the new timer so it stops running after the test.
            job.timer!!.cancel()
        }
    }

    @Test
    fun kindTwentySendsNewContentOnceAndStopsAfterAnError() {
        val job = IndexingJob()
        TaskRunnable(20, "content", job).run()
        // Identical content has the same digest and is not sent again.
        TaskRunnable(20, "content", job).run()
        TokenHolder.current = old
        // With a current token, the next request carries access_token.
        TaskRunnable(20, "more", job).run()
        assertEquals(Digests.digest("MD5", "more".toByteArray()), job.lastHash)

        val requests = server.requests.map { JSONObject(it.second) }
        assertEquals(listOf("/events-app/app_indexing", "/events-app/app_indexing"), server.requests.map { it.first })
        assertEquals(listOf("content", "more"), requests.map { it.getString("tree") })
        assertEquals(listOf("events-app", "events-app"), requests.map { it.getString("app_id") })
        // Only the second request had a token.
        assertEquals(listOf(false, true), requests.map { it.has("access_token") })

        server.stop()
        // With the server gone, the post fails and IndexingJob is reported to CrashReporter.
        TaskRunnable(20, "lost", job).run()
        assertTrue(CrashReporter.isDisabled(IndexingJob::class.java))
    }
}
