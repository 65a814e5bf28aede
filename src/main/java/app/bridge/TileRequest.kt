/*
 * Pairs a channel and an index with two slots that a reply later fills: a tile, or an error
 * message.
 */
package app.bridge

import app.channels.ChannelInfo

class TileRequest(val channel: ChannelInfo, val index: Int) {
    var tile: Any? = null
    var error: String? = null
}
