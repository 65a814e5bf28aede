/*
 * Holds a source's timeline, which stays null until one is assigned.
 */
package app.player

import app.media.Timeline

class MediaSourceHolder {
    var timeline: Timeline? = null
}
