/*
 * Maps period uids to positions in microseconds. getPeriodByUid fills a reusable Period and throws
 * NoSuchElementException for an unknown uid.
 */
package app.media

open class Timeline(val periods: Map<Any, Long>) {

    fun isEmpty(): Boolean {
        return periods.isEmpty()
    }

    fun getPeriodByUid(uid: Any, period: Period): Period {
        period.positionInPeriodUs = periods.getValue(uid)
        return period
    }

    class Period {
        var positionInPeriodUs = 0L
    }
}
