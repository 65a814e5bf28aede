/*
 * Checks TaskRunnable kinds 0 to 11 and 26, each of which passes its two arguments to one platform
 * or library call. These calls copy a stream, write cached session entries, close a labelled
 * handle, hand an intent to the messaging background handler, ask the Flutter engine for a map
 * tile, wire back navigation, finish a job, run a block under a lock, send to an event sink,
 * report an error on a method channel, feed a process and start a total count. Kinds 1 and 2
 * report through a TaskCompletionSource, and kind 10 uses the two-argument constructor that takes
 * no kind. The last test checks that wrong argument types fail before any output.
 */
package app.dispatch

import android.app.job.JobParameters
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.backnav.BackCallback
import app.bridge.MessageCodec
import app.bridge.TileImage
import app.bridge.TileRequest
import app.channels.ChannelInfo
import app.concurrent.ScopedLock
import app.input.TextInputBridge
import app.plugin.PluginHost
import app.results.ResultHolder
import app.services.ServiceHandle
import app.sessions.SessionCache
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventSink
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowJobService

@RunWith(RobolectricTestRunner::class)
class StreamTaskTest {
    /**
     * A fresh directory per test; kind 1 writes to one file in it and, to make the write fail, is
     * also handed the directory itself.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun kindZeroCopiesTheStream() {
        val out = ByteArrayOutputStream()
        // Kind 0 copies the whole input stream into the output stream.
        TaskRunnable(0, ByteArrayInputStream("embedded".toByteArray()), out).run()
        assertEquals("embedded", out.toString())
    }

    @Test
    fun kindOnePersistsTheSessionEntries() {
        // Kind 1 writes each entry of the shared SessionCache.entries list on its own line, each
        // ending in a newline, then clears the list and completes the task.
        val file = folder.newFile()
        SessionCache.entries.addAll(listOf("a", "b"))
        val done = TaskCompletionSource<Any>()
        TaskRunnable(1, SessionCache(file), done).run()
        assertEquals("a\nb\n", file.readText())
        assertEquals(emptyList<String>(), SessionCache.entries)
        assertTrue(done.task.isSuccessful)

        SessionCache.entries.add("c")
        val failed = TaskCompletionSource<Any>()
        // A directory makes the write fail: the task fails with an IOException and the entries are
        // kept.
        TaskRunnable(1, SessionCache(folder.root), failed).run()
        assertTrue(failed.task.exception is java.io.IOException)
        assertEquals(listOf("c"), SessionCache.entries)
        // entries belongs to the class, not the instance, so it is cleared here to keep "c" out of
        // other tests.
        SessionCache.entries.clear()
    }

    @Test
    fun kindTwoClosesTheLabelledHandle() {
        // Creating a ServiceHandle makes it findable by its label; kind 2 closes the handle with
        // that label and completes the task, and a direct close afterwards throws
        // IllegalStateException.
        val handle = ServiceHandle("open")
        val done = TaskCompletionSource<Any>()
        TaskRunnable(2, "open", done).run()
        assertTrue(done.task.isSuccessful)
        assertThrows(IllegalStateException::class.java) { handle.close() }

        // Running kind 2 again for the closed label still succeeds; only an unknown label fails
        // the task, with IllegalStateException.
        val again = TaskCompletionSource<Any>()
        TaskRunnable(2, "open", again).run()
        assertTrue(again.task.isSuccessful)

        val unknown = TaskCompletionSource<Any>()
        TaskRunnable(2, "unknown", unknown).run()
        assertTrue(unknown.task.exception is IllegalStateException)
    }

    @Test
    fun kindThreeHandsTheIntentToTheBackgroundHandler() {
        // Kind 3 hands the intent and latch to the background handler, which records the intent
        // and counts the latch down; intents is a shared list, so only its last entry is checked.
        val intent = Intent("message")
        val latch = CountDownLatch(1)
        TaskRunnable(3, intent, latch).run()
        assertSame(intent, FlutterFirebaseMessagingBackgroundService.intents.last())
        assertEquals(0L, latch.count)
    }

    @Test
    fun kindFourAsksTheEngineForATile() {
        // The fake messenger records each outgoing message decoded and replies with answer
        // encoded, so changing answer between runs changes the reply.
        val sent = mutableListOf<Pair<String, Any?>>()
        var answer: Any? = listOf("tile")
        val messenger = BinaryMessenger { channel, message, reply ->
            sent.add(channel to MessageCodec.instance.decode(message))
            reply(MessageCodec.instance.encode(answer))
        }
        val channel = ChannelInfo("overlay", TextInputBridge(messenger, ".map1"))
        val request = TileRequest(channel, 3)

        TaskRunnable(4, request, TileImage(1, 2)).run()
        // The channel name is the fixed callback prefix plus the ".map1" suffix given to
        // TextInputBridge; the arguments are the channel id, the TileImage and the zoom, which
        // arrives as the Long 3L.
        val name = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.map1"
        assertEquals(listOf(name to listOf("overlay", TileImage(1, 2), 3L)), sent)
        // The single element of the list reply becomes request.tile.
        assertEquals("tile", request.tile)

        // A reply that is not a list sets request.error, and its text includes the channel name.
        answer = "no list"
        TaskRunnable(4, request, TileImage(1, 2)).run()
        assertTrue(request.error!!.contains(name))
    }

    @Test
    fun kindFiveHandsTheActivityDispatcherToTheCallback() {
        // Kind 5 gives the callback the activity's onBackInvokedDispatcher.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).create().get()
        val callback = BackCallback()
        TaskRunnable(5, activity, callback).run()
        assertSame(activity.onBackInvokedDispatcher, callback.invoker)
    }

    @Test
    fun kindSixFinishesTheJob() {
        // Kind 6 finishes the job on the service; the shadow shows it finished with no reschedule
        // requested.
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        val params = JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)
        TaskRunnable(6, service, params).run()
        val shadow = Shadow.extract<ShadowJobService>(service)
        assertTrue(shadow.isJobFinished)
        assertFalse(shadow.isRescheduleNeeded)
    }

    @Test
    fun kindSevenReleasesTheLockAfterTheBlock() {
        // The test takes the lock once before each run, so the assertions show that kind 7 runs
        // the block and then unlocks once.
        val lock = ReentrantLock()
        var ran = false
        lock.lock()
        TaskRunnable(7, ScopedLock(lock), Runnable { ran = true }).run()
        assertTrue(ran)
        assertFalse(lock.isLocked)

        // The unlock also happens when the block throws, and the exception still reaches the
        // caller.
        lock.lock()
        assertThrows(IllegalStateException::class.java) { TaskRunnable(7, ScopedLock(lock), Runnable { error("block failed") }).run() }
        assertFalse(lock.isLocked)
    }

    @Test
    fun kindsEightAndTwentySixSendTheValueToTheSink() {
        // Kinds 8 and 26 both pass the value to the sink's success, in call order.
        val events = mutableListOf<Any?>()
        val host = PluginHost(EventSink { events.add(it) })
        TaskRunnable(8, host, "a").run()
        TaskRunnable(26, host, "b").run()
        assertEquals(listOf("a", "b"), events)
    }

    @Test
    fun kindNineNotifiesTheChannelOfTheError() {
        // Kind 9 invokes notifyError with the JSON error as a string and no callback; a holder
        // without a channel sends nothing and does not throw.
        val calls = mutableListOf<List<Any?>>()
        val error = JSONObject().put("code", 7)
        TaskRunnable(9, ResultHolder(MethodChannel { method, arguments, callback -> calls.add(listOf(method, arguments, callback)) }), error).run()
        TaskRunnable(9, ResultHolder(null), error).run()
        assertEquals(listOf(listOf("notifyError", error.toString(), null)), calls)
    }

    @Test
    fun kindTenFeedsTheStreamToTheProcess() {
        // Kind 10 writes the stream to the process's standard input; cat exits only at end of
        // input and readBytes waits for that exit, so the test ends only if the input is closed. A
        // cat command must exist on the host.
        val process = ProcessBuilder("cat").start()
        TaskRunnable(process, ByteArrayInputStream("piped".toByteArray())).run()
        assertEquals("piped", process.inputStream.readBytes().decodeToString())
    }

    @Test
    fun kindElevenStartsTheTotalCount() {
        // Kind 11 starts the total count on the given counter.
        var started = false
        TaskRunnable(11, AsyncProcessor(), object : TotalCounter {
            override fun startTotalCount() {
                started = true
            }
        }).run()
        assertTrue(started)
    }

    @Test
    fun aValueOfTheWrongTypeFailsBeforeAnyWork() {
        // Kind 0 with the output stream first and a File second throws ClassCastException while
        // the output stays empty, so the arguments are cast before anything is copied.
        val out = ByteArrayOutputStream()
        assertThrows(ClassCastException::class.java) { TaskRunnable(0, out, File("x")).run() }
        assertEquals(0, out.size())
    }
}
