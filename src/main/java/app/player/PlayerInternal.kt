/*
 * Mutable playback bookkeeping: pending operations, reset and seek positions, and a reusable
 * Period for timeline lookups.
 */
package app.player

import app.media.Timeline

class PlayerInternal(var playbackInfo: PlaybackState, val mediaSourceHolders: List<MediaSourceHolder>) {
    var pendingOperations = 0
    var resetPositionUs = 0L
    var hasPendingReset = false
    var pendingWindowIndex = -1
    var pendingPositionUs = 0L
    var lastSeekPositionUs: Long? = null
    val tempPeriod = Timeline.Period()

    fun updatePlaybackInfo(info: PlaybackState, reason: Int, discontinuity: Boolean, resetPositionUs: Long, seekPositionUs: Long, oldIndex: Int) {
        playbackInfo = info
        // Without a discontinuity, lastSeekPositionUs keeps its earlier value, which may be null.
        if (discontinuity) {
            lastSeekPositionUs = seekPositionUs
        }
    }
}
