/*
 * Values from a token refresh reply. Both expiries are counted in seconds.
 */
package app.common

class RequestSpec(
    val accessToken: String?,
    val expiresAtSeconds: Int,
    val expiresInSeconds: Int,
    val dataAccessExpiresAtSeconds: Long?,
    val graphDomain: String?
)
