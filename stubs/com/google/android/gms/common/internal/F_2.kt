// Stand-in for the argument check of Google Play services.
package com.google.android.gms.common.internal

object F_2 {

    fun a(message: String, condition: Boolean) {
        if (!condition) {
            throw IllegalArgumentException(message)
        }
    }
}
