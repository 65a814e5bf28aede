/*
 * An operation count, a reset flag and position, and the resulting playback state.
 */
package app.playbackinfo

import app.player.PlaybackState

class PlaybackUpdate(val operationCount: Int, val hasReset: Boolean, val resetPosition: Long, val info: PlaybackState)
