// Stand-in for the AndroidX fragment activity: a plain Activity.
package androidx.fragment.app

import android.app.Activity

/**
 * Unlike AndroidX, this has no ComponentActivity base and no fragment manager.
 */
open class FragmentActivity : Activity()
