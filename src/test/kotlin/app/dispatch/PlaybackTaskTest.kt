/*
 * Checks that TaskRunnable, given an int kind and two objects, does a different job per kind.
 * Kinds 21 to 25 hand out ids, provide or collect futures, run a Runnable under a thread
 * configuration and complete a future from a Callable. Kind 27 applies a playback update to a
 * PlayerInternal, and a kind with no branch of its own, such as 28, delivers a pending message.
 * Each test calls run() directly, except the thread test, which runs it on a new Thread. JUnit
 * builds a fresh instance per test, so holders changed in one test start empty in the next.
 */
package app.dispatch

import android.os.Process
import android.os.StrictMode
import app.callbacks.ResultCallback
import app.completion.Completer
import app.executors.ThreadConfig
import app.executors.ValueFuture
import app.futures.ResultFuture
import app.media.Timeline
import app.mediautil.IdSource
import app.player.MediaSourceHolder
import app.player.MessageDeliveryException
import app.player.PendingMessage
import app.player.PlaceholderTimeline
import app.player.PlaybackState
import app.player.PlaybackState.PeriodId
import app.player.PlayerCore
import app.player.PlayerInternal
import app.playbackinfo.PlaybackUpdate
import app.providers.Collector
import app.providers.Provider
import app.resolvable.FutureState
import java.util.concurrent.Callable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackTaskTest {
    private val first = Timeline(mapOf("p1" to 100L))
    private val second = Timeline(mapOf("p2" to 200L))
    /**
     * Two child timelines; kind 27 is expected to hand them, in order, to the holders, so the
     * holder count has to match (the single-holder case further down throws
     * IllegalArgumentException).
     */
    private val timeline = PlaceholderTimeline(listOf(first, second))
    private val holders = listOf(MediaSourceHolder(), MediaSourceHolder())
    /**
     * The state PlayerInternal holds before any publish; tests compare against it with assertSame,
     * so identity, not equality, shows that nothing was published.
     */
    private val start = PlaybackState(timeline, PeriodId("p1"), 0L, 0L)

    /**
     * Runs kind 27 with hasReset true unless told otherwise; each call is expected to lower
     * pendingOperations by one, and only the call that reaches zero publishes.
     */
    private fun update(internal: PlayerInternal, info: PlaybackState, hasReset: Boolean = true) {
        TaskRunnable(27, internal, PlaybackUpdate(1, hasReset, 7L, info)).run()
    }

    /**
     * Kind 21 passes the source's next id to the callback; two runs on one IdSource give 1 then 2,
     * so ids start at 1 and advance on each call.
     */
    @Test
    fun kindTwentyOneHandsOnTheNextId() {
        val ids = mutableListOf<Any?>()
        val source = IdSource()
        TaskRunnable(21, source, ResultCallback { ids.add(it) }).run()
        TaskRunnable(21, source, ResultCallback { ids.add(it) }).run()
        assertEquals(listOf(1, 2), ids)
    }

    /**
     * Kind 22 passes the future to the provider's handler, clears holder and keeps the future as
     * value; a second provide on the same Provider throws IllegalStateException with exactly this
     * message, so the check is once per Provider.
     */
    @Test
    fun kindTwentyTwoProvidesOnlyOnce() {
        val handled = mutableListOf<ResultFuture>()
        val provider = Provider { handled.add(it) }
        val future = ResultFuture("value")
        TaskRunnable(22, provider, future).run()
        assertEquals(listOf(future), handled)
        assertNull(provider.holder)
        assertSame(future, provider.value)
        val error = assertThrows(IllegalStateException::class.java) { TaskRunnable(22, provider, future).run() }
        assertEquals("provide() can be called only once.", error.message)
    }

    /**
     * Kind 23 queues the future itself in pending while values is unset; once values exists, the
     * future's string is appended instead, and that run does not move the earlier queued future
     * into values.
     */
    @Test
    fun kindTwentyThreeQueuesUntilTheValuesExist() {
        val collector = Collector()
        val queued = ResultFuture("queued")
        TaskRunnable(23, collector, queued).run()
        assertEquals(listOf(queued), collector.pending)
        collector.values = mutableListOf()
        TaskRunnable(23, collector, ResultFuture("added")).run()
        assertEquals(listOf("added"), collector.values)
    }

    /**
     * Kind 24 applies the background priority and the StrictMode policy on the thread that runs
     * it, then runs the Runnable; a separate Thread keeps both changes off the test thread. The
     * policy is compared through its toString output, not as an object.
     */
    @Test
    fun kindTwentyFourRunsWithThePriorityAndPolicy() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build()
        val seen = mutableListOf<Any>()
        val thread = Thread(TaskRunnable(24, ThreadConfig(Process.THREAD_PRIORITY_BACKGROUND, policy), Runnable {
            seen.add(Process.getThreadPriority(Process.myTid()))
            seen.add(StrictMode.getThreadPolicy().toString())
        }))
        thread.start()
        thread.join()
        assertEquals(listOf(Process.THREAD_PRIORITY_BACKGROUND, policy.toString()), seen)
    }

    @Test
    fun kindTwentyFiveCompletesTheFutureOnce() {
        // Kind 25 stores the Callable's result in the future and counts the latch down from 1 to
        // 0.
        val future = ValueFuture()
        TaskRunnable(25, Callable { "result" }, Completer(future)).run()
        assertEquals("result", future.value)
        assertEquals(0L, future.latch.count)

        // A null result is stored as the FutureState.NULL_VALUE sentinel, not as null.
        val empty = ValueFuture()
        TaskRunnable(25, Callable { null }, Completer(empty)).run()
        assertSame(FutureState.NULL_VALUE, empty.value)

        // A future that already holds a value keeps it: the later result is dropped and the latch
        // stays at 1, so completion happens at most once.
        val done = ValueFuture().apply { value = "earlier" }
        TaskRunnable(25, Callable { "later" }, Completer(done)).run()
        assertEquals("earlier", done.value)
        assertEquals(1L, done.latch.count)

        // A throwing Callable completes the future with the exception object itself as its value
        // and still releases the latch.
        val failed = ValueFuture()
        val error = IllegalStateException("callable failed")
        TaskRunnable(25, Callable { throw error }, Completer(failed)).run()
        assertSame(error, failed.value)
        assertEquals(0L, failed.latch.count)
    }

    /**
     * With two pending operations the first update only decrements the count, leaving state,
     * holders and seek untouched. The second update reaches zero and publishes: holders get the
     * child timelines, and the seek becomes 250 for the state at p2, position 50. hasPendingReset
     * ends false although this update passed hasReset false, so the first update's reset is kept
     * until publish.
     */
    @Test
    fun kindTwentySevenPublishesOnceNoOperationsArePending() {
        val internal = PlayerInternal(start, holders).apply { pendingOperations = 2 }
        val moved = PlaybackState(timeline, PeriodId("p2"), 50L, 50L)
        update(internal, moved)
        assertEquals(1, internal.pendingOperations)
        assertSame(start, internal.playbackInfo)
        assertNull(holders[0].timeline)

        update(internal, moved, hasReset = false)
        assertEquals(0, internal.pendingOperations)
        assertEquals(listOf(first, second), holders.map { it.timeline })
        assertEquals(250L, internal.lastSeekPositionUs)
        assertEquals(false, internal.hasPendingReset)
        assertSame(moved, internal.playbackInfo)
    }

    @Test
    fun kindTwentySevenSeeksOnlyWhenTheResetMoved() {
        val internal = PlayerInternal(start, holders).apply { pendingOperations = 1 }
        // Moving from position 0 to 30 within p1 with a reset records a seek at 30.
        update(internal, PlaybackState(timeline, PeriodId("p1", 0), 30L, 30L))
        assertEquals(30L, internal.lastSeekPositionUs)

        // The same state again now matches the published one, so even with the reset flag set no
        // seek position is recorded.
        internal.lastSeekPositionUs = null
        internal.pendingOperations = 1
        update(internal, PlaybackState(timeline, PeriodId("p1", 0), 30L, 30L))
        assertNull(internal.lastSeekPositionUs)
    }

    /**
     * An update with an empty timeline clears a pending seek to window index -1 and position 0.
     */
    @Test
    fun kindTwentySevenDropsThePendingSeekForAnEmptyTimelineAndChecksTheWindows() {
        val internal = PlayerInternal(start, holders).apply { pendingOperations = 1; pendingWindowIndex = 1; pendingPositionUs = 40L }
        update(internal, PlaybackState(Timeline(emptyMap()), PeriodId("p1"), 0L, 0L), hasReset = false)
        assertEquals(-1, internal.pendingWindowIndex)
        assertEquals(0L, internal.pendingPositionUs)

        // One holder against a two-child placeholder timeline makes the publish fail with
        // IllegalArgumentException.
        val mismatched = PlayerInternal(start, listOf(MediaSourceHolder())).apply { pendingOperations = 1 }
        assertThrows(IllegalArgumentException::class.java) { update(mismatched, start, hasReset = false) }
    }

    /**
     * The unhandled kind 28 calls the message's target with its type and payload and marks the
     * message processed and delivered; the PlayerCore argument is not checked.
     */
    @Test
    fun theDefaultKindDeliversTheMessage() {
        val delivered = mutableListOf<Any?>()
        val message = PendingMessage({ type, payload -> delivered.add(type to payload) }, 3, "payload")
        TaskRunnable(28, PlayerCore(), message).run()
        assertEquals(listOf(3 to "payload"), delivered)
        assertTrue(message.isProcessed && message.isDelivered)

        // A MessageDeliveryException from the target is rethrown wrapped in a RuntimeException
        // with it as the cause, and the message is still marked processed.
        val failure = MessageDeliveryException("not delivered")
        val failing = PendingMessage({ _, _ -> throw failure }, 1, null)
        val error = assertThrows(RuntimeException::class.java) { TaskRunnable(28, PlayerCore(), failing).run() }
        assertSame(failure, error.cause)
        assertTrue(failing.isProcessed)
    }
}
