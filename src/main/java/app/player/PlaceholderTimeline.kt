/*
 * Merges its windows' period maps in order. On a duplicate uid, the later window's entry wins.
 */
package app.player

import app.media.Timeline

class PlaceholderTimeline(val windows: List<Timeline>) : Timeline(windows.fold(emptyMap()) { periods, window -> periods + window.periods })
