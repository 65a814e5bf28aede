// Stand-in for the sign-in activity of Google Play services; sign-in is not rebuilt.
package com.google.android.gms.auth.api.signin.internal

import android.app.Activity

/**
 * Unlike the Play services activity, this starts no sign-in flow.
 */
class SignInHubActivity : Activity()
