/*
 * A playback snapshot: the timeline, a period id and positions. A period id counts as an ad when
 * its ad group index is not the default -1.
 */
package app.player

import app.media.Timeline

class PlaybackState(val timeline: Timeline, val periodId: PeriodId, val positionUs: Long, val contentPositionUs: Long) {

    data class PeriodId(val periodUid: Any, val adGroupIndex: Int = -1) {

        fun isAd(): Boolean {
            return adGroupIndex != -1
        }
    }
}
