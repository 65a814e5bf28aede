/*
 * An immutable token record: the token string, app and user ids, three permission lists, source,
 * expiry, last refresh, data-access expiry and graph domain.
 */
package app.sdk

import java.util.Date

class AccessToken(
    val token: String,
    val appId: String,
    val userId: String,
    val permissions: Collection<String>?,
    val declinedPermissions: Collection<String>?,
    val expiredPermissions: Collection<String>?,
    val source: String?,
    val expiresAt: Date,
    val lastRefresh: Date,
    val dataAccessExpiresAt: Date,
    val graphDomain: String?
)
