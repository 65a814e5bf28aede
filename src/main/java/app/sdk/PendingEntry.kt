package app.sdk

import app.common.RequestSpec
import java.util.concurrent.atomic.AtomicBoolean

class PendingEntry(
    val token: AccessToken,
    val spec: RequestSpec,
    val expired: AtomicBoolean,
    val perms: Collection<String>?,
    val readPerms: Collection<String>?,
    val declinePerms: Collection<String>?,
    val owner: TokenRefresher
)
