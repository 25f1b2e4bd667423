// Stand-in for Firebase's app registry: there is no Firebase project here, so initializing only
// notes it in the log.
package com.google.firebase

import android.content.Context
import android.util.Log

object FirebaseApp {
    @JvmStatic
    fun initializeApp(context: Context) {
        Log.i("FirebaseApp", "initializeApp ${context.packageName}")
    }
}
