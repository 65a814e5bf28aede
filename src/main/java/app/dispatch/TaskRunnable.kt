/*
 * Bundles many unrelated one-shot jobs into a single Runnable. The constructor stores an integer
 * selector and two untyped values, and run() switches on the selector, casts both values to the
 * types that branch expects, and does that branch's work. The jobs include forwarding messages and
 * tile requests over a platform channel, finishing scheduled jobs, piping process streams,
 * delivering batched callbacks and refreshing access tokens, buffering and flushing app events,
 * scheduling indexing, completing futures, applying thread settings and reconciling player
 * updates. Callers must pair each selector with values of the matching types, or the casts throw
 * ClassCastException.
 */
package app.dispatch

import app.plugin.PluginHost
import app.playbackinfo.PlaybackUpdate
import app.hashing.Digests
import app.common.ClientConfig
import app.sessions.SessionCache
import app.bridge.MessageCodec
import app.bridge.TileImage
import app.bridge.TileRequest
import app.task.TaskCallback
import app.config.FontConfig
import app.tokens.TokenHolder
import app.backnav.BackCallback
import app.backnav.BackCallbacks
import app.text.Encodings
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import app.concurrent.ScopedLock
import app.results.ResultHolder
import app.crash.CrashReporter
import androidx.fragment.app.FragmentActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.EditText
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.apache.tika.embedder.ExternalEmbedder
import org.apache.tika.parser.external.ExternalParser
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.json.JSONObject
import app.sdk.AccessToken
import app.sdk.FacebookSdk
import app.sdk.RequestBatch
import app.sdk.RequestCallback
import app.sdk.Response
import app.sdk.TokenRefresher
import app.services.ServiceHandle
import app.events.AccessTokenAppId
import app.events.AppEvent
import app.events.EventSender
import app.events.FlushManager
import app.events.IndexRequestBuilder
import app.events.Session
import app.events.TokenStore
import app.watchers.InputWatcher
import app.ids.IdTracker
import app.collections.CollectionUtils
import app.callbacks.ResultCallback
import app.indexing.IndexTask
import app.indexing.IndexingJob
import app.indexing.SdkLogger
import app.mediautil.IdSource
import app.mediautil.Preconditions
import app.providers.Collector
import app.providers.Provider
import app.futures.ResultFuture
import app.executors.ThreadConfig
import app.executors.ValueFuture
import app.resolvable.FutureState
import app.completion.Completer
import app.player.MessageDeliveryException
import app.player.PendingMessage
import app.player.PlaceholderTimeline
import app.player.PlayerCore
import app.player.PlayerInternal

/**
 * Runs one of several small tasks, chosen by [kind], on the two captured values.
 */
class TaskRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {

    /**
     * Builds a kind-10 task with the stream stored as first and the process as second, which
     * matches the casts in branch 10.
     */
    constructor(process: Process, stream: InputStream) : this(10, stream, process)

    /**
     * The listed branches cover selectors 0 through 27, and any other value falls through to the
     * else branch, which delivers a player message.
     */
    override fun run() {
        when (kind) {
            3 -> FlutterFirebaseMessagingBackgroundService.BackgroundHandler.handle(first as Intent, second as CountDownLatch)
            4 -> {
                val req = first as TileRequest
                val channel = req.channel
                val bridge = channel.bridge
                // The value sent is req.index widened to Long, and it becomes the third element of
                // the argument list.
                val zoom = req.index.toLong()
                // bridge.suffix is appended so that each bridge instance addresses its own channel
                // name.
                val name = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile${bridge.suffix}"
                val client = ClientConfig(bridge.messenger, name, MessageCodec.instance, null)
                val args = listOf(channel.name, second as TileImage, zoom)
                // The reply goes to a kind-14 TaskCallback that holds the original request and the
                // channel name.
                client.send(ArrayList(args), TaskCallback(14, req, name))
            }
            // Passing false as the reschedule flag of JobService.jobFinished tells the scheduler
            // not to run this job again.
            6 -> {
                (first as JobInfoSchedulerService).jobFinished(second as JobParameters, false)
            }
            8 -> (first as PluginHost).eventSink.success(second)
            9 -> {
                val holder = first as ResultHolder
                val result = holder.result
                // If the holder has no result channel, the JSON payload is neither converted nor
                // sent.
                if (result != null) {
                    val payload = (second as JSONObject).toString()
                    // The null callback means no reply from the other side is awaited.
                    result.invokeMethod("notifyError", payload, null)
                }
            }
            // The casts are swapped relative to the field order, because the secondary constructor
            // stores the stream first.
            10 -> ExternalParser.sendInput(second as Process, first as InputStream)
            12 -> {
                // Each element is a Pair of callback and response, and all callbacks are notified
                // before any pending token refresh is processed.
                val completions = first as ArrayList<Any?>
                val batch = second as RequestBatch
                for (o in completions) {
                    val pair = o as Pair<*, *>
                    (pair.first as RequestCallback).onComplete(pair.second as Response)
                }
                for (entry in batch.pending) {
                    val last = entry.token
                    val next = entry.spec
                    val attempt = entry.attempt
                    val newPermissions = entry.permissions
                    val newDeclinedPermissions = entry.declinedPermissions
                    val newExpiredPermissions = entry.expiredPermissions
                    val refresher = entry.owner
                    // This in-progress flag is cleared on every path below, including the
                    // exception path, so a later refresh can start.
                    val pending = refresher.inProgress
                    val refreshed = next.accessToken

                    try {
                        val config = TokenRefresher.config
                        if (config.tokenCache().current != null) {
                            val current = config.tokenCache().current
                            // Only a token that is still the current one (same user id instance) is replaced.
                            if (current?.userId === last.userId) {
                                // When no permission result arrived, no new token string came back
                                // and no expiry was given, nothing has changed, so the current
                                // token is kept.
                                if (!attempt.get() && refreshed == null && next.expiresAtSeconds == 0) {
                                    pending.set(false)
                                } else {
                                    // Expiry is chosen in priority order: absolute seconds first,
                                    // then seconds relative to now, then the old value. For
                                    // example, with expiresAtSeconds 0 and expiresInSeconds 3600,
                                    // the result is now plus 3,600,000 ms.
                                    val expiresAt = when {
                                        // Multiplying by 1000L widens to Long before multiplying.
                                        // 2,000,000,000 seconds times 1000 would overflow Int
                                        // arithmetic.
                                        next.expiresAtSeconds != 0 -> Date(next.expiresAtSeconds * 1000L)
                                        next.expiresInSeconds != 0 -> Date(Date().time + next.expiresInSeconds.toLong() * 1000L)
                                        else -> last.expiresAt
                                    }

                                    val token = refreshed ?: last.token
                                    val appId = last.appId
                                    val userId = last.userId
                                    // The three permission sets are replaced only when the attempt
                                    // flag says a permission result arrived.
                                    val permissions = if (attempt.get()) newPermissions else last.permissions
                                    val declinedPermissions = if (attempt.get()) newDeclinedPermissions else last.declinedPermissions
                                    val expiredPermissions = if (attempt.get()) newExpiredPermissions else last.expiredPermissions
                                    val source = last.source
                                    val now = Date()
                                    // A null data-access expiry from the response keeps the old
                                    // token's value.
                                    val dataAccessExpiresAt = if (next.dataAccessExpiresAtSeconds != null) {
                                        Date(next.dataAccessExpiresAtSeconds * 1000L)
                                    } else {
                                        last.dataAccessExpiresAt
                                    }

                                    // App id, user id and source always come from the old token,
                                    // while the token string, expiries, permissions and graph
                                    // domain may be updated.
                                    val replacement = AccessToken(token, appId, userId, permissions, declinedPermissions, expiredPermissions, source, expiresAt, now, dataAccessExpiresAt, next.graphDomain ?: last.graphDomain)
                                    config.tokenCache().setCurrent(replacement, true)
                                    pending.set(false)
                                }
                            } else {
                                pending.set(false)
                            }
                        } else {
                            pending.set(false)
                        }
                    } catch (t: Throwable) {
                        pending.set(false)
                        // The failure is rethrown after the flag is cleared, so the error still
                        // propagates without leaving the refresh marked as running.
                        throw t
                    }
                }
            }
            13 -> {
                val key = first as AccessTokenAppId
                val event = second as AppEvent
                // When the crash reporter has disabled this class, the branch does nothing.
                if (CrashReporter.isDisabled(FlushManager::class.java)) return
                try {
                    synchronized(FlushManager.store) {
                        // The event is appended only to a session that already exists for this
                        // key; otherwise this branch stores nothing.
                        val existing = FlushManager.store.find(key)
                        if (existing != null) {
                            existing.add(event)
                        }
                    }
                    // A flush behavior other than 2 with more than 100 sessions triggers an
                    // immediate flush with reason 5. For example, 101 sessions flush at once,
                    // while 100 only ensure that a delayed flush is scheduled.
                    if (FontConfig.flushBehavior() != 2 && FlushManager.store.sessionCount() > 100) {
                        FlushManager.flush(5)
                    } else if (FlushManager.scheduledFlush == null) {
                        // A non-null scheduledFlush means one is already pending, so repeated
                        // events do not stack timers.
                        FlushManager.scheduledFlush = FlushManager.scheduler.schedule(FlushManager.flushRunnable, 15L, TimeUnit.SECONDS)
                    }
                } catch (t: Throwable) {
                    // Errors are reported to the crash reporter instead of propagating out of
                    // run().
                    CrashReporter.handleError(t, FlushManager::class.java)
                }
            }
            14 -> {
                val key = first as AccessTokenAppId
                val session = second as Session
                if (CrashReporter.isDisabled(FlushManager::class.java)) return
                try {
                    // The send is wrapped in the same disabled check and error reporting as the
                    // other event branches.
                    EventSender.send(key, session)
                } catch (t: Throwable) {
                    CrashReporter.handleError(t, FlushManager::class.java)
                }
            }
            15 -> {
                val context = first as Context
                val logger = second as TokenStore
                val params = Bundle()
                // Two parallel arrays of 11 entries each: a class name to probe and the parameter
                // name set when that class is present.
                val classNames = arrayOf("com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share", "com.facebook.places.Places", "com.facebook.messenger.Messenger", "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing", "com.facebook.gamingservices.GamingServices", "com.facebook.all.All", "com.android.billingclient.api.BillingClient", "com.android.vending.billing.IInAppBillingService")
                val paramNames = arrayOf("core_lib_included", "login_lib_included", "share_lib_included", "places_lib_included", "messenger_lib_included", "applinks_lib_included", "marketing_lib_included", "gamingservices_lib_included", "all_lib_included", "billing_client_lib_included", "billing_service_lib_included")
                var bitmask = 0

                for (idx in 0 until 11) {
                    try {
                        Class.forName(classNames[idx])
                        params.putInt(paramNames[idx], 1)
                        // Each class found sets bit idx. For example, if only the first two
                        // classes load, the mask is 1 + 2 = 3.
                        bitmask += 1 shl idx
                    } catch (_: ClassNotFoundException) {
                    }
                }

                val prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                // The event is logged only when the mask differs from the stored one. A first run
                // that finds no classes matches the default 0 and logs nothing.
                if (prefs.getInt("kitsBitmask", 0) != bitmask) {
                    prefs.edit().putInt("kitsBitmask", bitmask).apply()
                    logger.logEvent("fb_sdk_initialize", params)
                }
            }
            17 -> {
                val entries = second as List<Any?>
                val id = first as Int
                // An id that is blocked or has never been seen is ignored.
                if (CollectionUtils.containsItem(IdTracker.blocked, id) || !CollectionUtils.containsItem(IdTracker.seen, id)) return
                // Once five batches have been added, the next call clears the list and resets the
                // count; its own entries are not added.
                if (IdTracker.count >= 5) {
                    IdTracker.getList().clear()
                    IdTracker.count = 0
                } else {
                    // New entries are inserted at the front, so the most recent batch comes first.
                    IdTracker.getList().addAll(0, entries)
                    IdTracker.count++
                }
            }
            19 -> {
                val indexingJob = first as IndexingJob
                val job = second as IndexTask
                if (CrashReporter.isDisabled(IndexingJob::class.java)) return
                try {
                    try {
                        // The previous timer is cancelled so that only one timer drives this job,
                        // and lastHash is reset so the next content is not skipped as a repeat.
                        if (indexingJob.timer != null) {
                            indexingJob.timer!!.cancel()
                        }
                        indexingJob.lastHash = null
                        val timer = Timer()
                        // The task runs immediately and then every 1000 ms on the new timer's
                        // thread.
                        timer.scheduleAtFixedRate(job, 0L, 1000L)
                        indexingJob.timer = timer
                    } catch (e: Exception) {
                        // The inner catch logs Exceptions, while the outer catch reports any other
                        // Throwable to the crash reporter.
                        Log.e(IndexingJob.TAG, "Error scheduling indexing job", e)
                    }
                } catch (t: Throwable) {
                    CrashReporter.handleError(t, IndexingJob::class.java)
                }
            }
            20 -> {
                val content = first as String
                val indexingJob = second as IndexingJob
                if (CrashReporter.isDisabled(IndexingJob::class.java)) return
                try {
                    val data = content.toByteArray(Encodings.CHARSET)
                    // The content is hashed as bytes in Encodings.CHARSET so that identical
                    // content can be detected across runs.
                    val digest = Digests.digest("MD5", data)
                    val current = TokenHolder.current()
                    // Content whose digest equals the last one is not sent again. A null digest
                    // never matches, so a request is always built in that case.
                    if (digest != null && digest == indexingJob.lastHash) return
                    val request = IndexRequestBuilder.build(content, current, FacebookSdk.getApplicationId())
                    // The digest is passed along with the built request.
                    indexingJob.schedule(request, digest)
                } catch (t: Throwable) {
                    CrashReporter.handleError(t, IndexingJob::class.java)
                }
            }
            21 -> {
                // The id is produced and delivered to the callback on the thread running this
                // task.
                val id = (first as IdSource).nextId()
                (second as ResultCallback).onResult(id)
            }
            22 -> {
                val provider = first as Provider
                val future = second as ResultFuture
                // The check is made before taking the lock, and a second provide attempt throws.
                if (provider.value !== Provider.UNSET) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                var handler: Provider.Handler?
                synchronized(provider) {
                    handler = provider.holder
                    provider.holder = null
                    provider.value = future
                }

                // The handler taken over must have been set.
                handler!!.handle(future)
            }
            23 -> {
                val collector = first as Collector
                val future = second as ResultFuture
                synchronized(collector) {
                    // A null values list means results are not being collected yet, so the future
                    // is queued. Otherwise future.get() is called inside the lock and its result
                    // appended.
                    if (collector.values == null) {
                        collector.pending.add(future)
                    } else {
                        collector.values!!.add(future.get())
                    }
                }
            }
            24 -> {
                val config = first as ThreadConfig
                // Priority and strict-mode policy are applied to the current thread before the
                // wrapped runnable runs, so that runnable executes under them.
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.policy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (second as Runnable).run()
            }
            25 -> {
                val task = first as Callable<*>
                val completer = second as Completer
                try {
                    val result = task.call()
                    val future = completer.future as ValueFuture
                    // A null result is replaced by FutureState.NULL_VALUE so that it differs from
                    // the null of an incomplete future.
                    val value = result ?: FutureState.NULL_VALUE
                    // The compare-and-set from null succeeds only if nothing completed the future
                    // first, so complete runs at most once per future.
                    if (FutureState.atomicHelper.casValue(future, null, value)) {
                        FutureState.complete(future)
                    }
                } catch (e: Exception) {
                    completer.fail(e)
                }
            }
            27 -> {
                val internal = first as PlayerInternal
                val update = second as PlaybackUpdate
                // The update's operations are subtracted from the pending count. For example, 3
                // pending minus 2 leaves 1, so only the reset data below is recorded.
                internal.pendingOperations -= update.operationCount
                val count = internal.pendingOperations
                // Reset data is recorded even while operations remain, so a later update that
                // brings the count to zero can still seek.
                if (update.hasReset) {
                    internal.resetPositionUs = update.resetPosition
                    internal.hasPendingReset = true
                }

                if (count == 0) {
                    val info = update.info
                    val timeline = info.timeline
                    // When the timeline changes from non-empty to empty, the pending window and
                    // position are cleared.
                    if (!internal.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        internal.pendingWindowIndex = -1
                        internal.pendingPositionUs = 0L
                    }

                    // A non-empty timeline is cast to PlaceholderTimeline to read its windows.
                    val windows = if (!timeline.isEmpty()) {
                        (timeline as PlaceholderTimeline).windows.toList()
                    } else {
                        null
                    }

                    if (windows != null) {
                        // There must be exactly one window per media source holder, because
                        // windows are assigned by index.
                        Preconditions.checkArgument(windows.size == internal.mediaSourceHolders.size)

                        for (idx in windows.indices) {
                            internal.mediaSourceHolders[idx].timeline = windows[idx]
                        }
                    }

                    val needsSeek: Boolean
                    val seekTarget: Long
                    // A seek is needed only when a reset is pending and the new period or position
                    // differs from the current playback info.
                    if (internal.hasPendingReset) {
                        val playbackInfo = internal.playbackInfo
                        val samePosition = info.periodId == playbackInfo.periodId && info.positionUs == playbackInfo.contentPositionUs
                        needsSeek = !samePosition
                        // When nothing moved, the seek target is the same constant used when no
                        // reset is pending.
                        seekTarget = if (!needsSeek) {
                            -9223372036854775807L
                        } else if (!timeline.isEmpty() && !info.periodId.isAd()) {
                            val periodUid = info.periodId.periodUid
                            val positionUs = info.positionUs
                            timeline.getPeriodByUid(periodUid, internal.tempPeriod)
                            positionUs + internal.tempPeriod.positionInPeriodUs
                        } else {
                            info.positionUs
                        }
                    } else {
                        needsSeek = false
                        seekTarget = -9223372036854775807L
                    }

                    // The reset flag is cleared before the update, so the next batch starts
                    // without a pending reset.
                    internal.hasPendingReset = false
                    internal.updatePlaybackInfo(info, 1, needsSeek, internal.resetPositionUs, seekTarget, -1)
                }
            }
            1 -> {
                val cache = first as SessionCache
                val taskSource = second as TaskCompletionSource<Any>

                try {
                    // If persist throws, the static entries are not cleared, and the task fails
                    // with that exception.
                    cache.persist()
                    SessionCache.entries.clear()
                    taskSource.setResult(null)
                } catch (ex: Exception) {
                    taskSource.setException(ex)
                }
            }
            2 -> {
                val label = first as String
                val labeledSource = second as TaskCompletionSource<Any>
                try {
                    // A failure to look up the handle fails the task, while an
                    // IllegalStateException from close is ignored and the task still succeeds.
                    val handle = ServiceHandle.get(label)
                    try {
                        handle.close()
                    } catch (_: IllegalStateException) {
                    }

                    labeledSource.setResult(null)
                } catch (ex: Exception) {
                    labeledSource.setException(ex)
                }
            }
            7 -> {
                val monitor = first as ScopedLock
                val block = second as Runnable
                try {
                    block.run()
                } finally {
                    // The lock is released in finally, so it is freed even when the block throws.
                    monitor.release()
                }
            }
            // The activity and callback are passed straight through to the back-invocation
            // registration.
            5 -> BackCallbacks.addObserverForBackInvoker(first as FragmentActivity, second as BackCallback)
            11 -> {
                val processor = first as AsyncProcessor
                // The processor and counter are passed straight through to startCounter.
                AsyncProcessor.startCounter(processor, second as TotalCounter)
            }
            16 -> {
                val v = first as View
                val iw = second as InputWatcher
                if (CrashReporter.isDisabled(InputWatcher::class.java)) return
                try {
                    // Only EditText views get the watcher attached, and other views are left
                    // unchanged.
                    if (v is EditText) {
                        iw.attachTo(v)
                    }
                } catch (t: Throwable) {
                    CrashReporter.handleError(t, InputWatcher::class.java)
                }
            }
            18 -> {
                val event = first as String
                val params = second as Bundle
                if (CrashReporter.isDisabled(SdkLogger::class.java)) return
                try {
                    val context = FacebookSdk.getApplicationContext()
                    // A new TokenStore is built on each call from the application context to log
                    // the internal event.
                    val logger = TokenStore(context, null)
                    logger.logInternal(event, params)
                } catch (t: Throwable) {
                    CrashReporter.handleError(t, SdkLogger::class.java)
                }
            }
            26 -> {
                val host = first as PluginHost
                // Like branch 8, this forwards second as a success event on the host's sink.
                host.eventSink.success(second)
            }
            0 -> {
                val input = first as InputStream
                val out = second as OutputStream
                // The input stream is copied into the output stream by the embedder's helper.
                ExternalEmbedder.copyStream(input, out)
            }
            else -> {
                val internal = first as PlayerCore
                val message = second as PendingMessage
                try {
                    synchronized(message) {
                    }
                    try {
                        // markProcessed runs in finally, so the message is marked as processed
                        // even when its target throws.
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        message.markProcessed(true)
                    }
                } catch (deliveryException: MessageDeliveryException) {
                    // The delivery error is logged and then rethrown wrapped in a RuntimeException
                    // on the thread running this task.
                    Preconditions.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", deliveryException)
                    throw RuntimeException(deliveryException)
                }
            }
        }
    }
}
