/*
 * Holds the event sink that plugin events go through.
 */
package app.plugin

import io.flutter.plugin.common.EventSink

class PluginHost(val eventSink: EventSink)
