/*
 * A binary messenger paired with a suffix string.
 */
package app.input

import io.flutter.plugin.common.BinaryMessenger

class TextInputBridge(val messenger: BinaryMessenger, val suffix: String)
