/*
 * The data-class key for event sessions: an equal app id and token string map to the same session.
 */
package app.events

data class AccessTokenAppId(val applicationId: String, val accessTokenString: String?)
