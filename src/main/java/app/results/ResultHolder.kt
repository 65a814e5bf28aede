/*
 * Holds an optional method channel for returning a result.
 */
package app.results

import io.flutter.plugin.common.MethodChannel

class ResultHolder(val result: MethodChannel?)
