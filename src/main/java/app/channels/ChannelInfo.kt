/*
 * Names a channel and carries the text input bridge used with it.
 */
package app.channels

import app.input.TextInputBridge

class ChannelInfo(val name: String, val bridge: TextInputBridge)
