/*
 * Wraps a request's JSON reply.
 */
package app.sdk

import org.json.JSONObject

class Response(val json: JSONObject)
