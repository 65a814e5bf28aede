/*
 * One pending token refresh: the token, the reply spec, an attempt flag, replacement permission
 * lists, and the refresher whose in-progress flag gets cleared.
 */
package app.sdk

import app.common.RequestSpec
import java.util.concurrent.atomic.AtomicBoolean

class PendingEntry(
    val token: AccessToken,
    val spec: RequestSpec,
    val attempt: AtomicBoolean,
    val permissions: Collection<String>?,
    val declinedPermissions: Collection<String>?,
    val expiredPermissions: Collection<String>?,
    val owner: TokenRefresher
)
