// Stand-in for Firebase Analytics: events and user properties go to the log (tag
// "FirebaseAnalytics"), where a test can read them.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "logEvent $name $params")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "setUserProperty $name $value")
    }

    companion object {
        const val TAG = "FirebaseAnalytics"
    }
}
