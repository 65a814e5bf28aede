// Stand-in for the Firebase messaging plugin's background service: its handler keeps the intents it is given.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.CountDownLatch

class FlutterFirebaseMessagingBackgroundService {

    companion object BackgroundHandler {
        val intents = mutableListOf<Intent>()

        /**
         * Stores the intent and releases the latch at once, without running any Dart callback as
         * the plugin does.
         */
        fun handle(intent: Intent, latch: CountDownLatch) {
            intents.add(intent)
            latch.countDown()
        }
    }
}
