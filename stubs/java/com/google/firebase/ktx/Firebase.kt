// Stand-in for Firebase's Kotlin entry point, which the `analytics` extension hangs on.
package com.google.firebase.ktx

object Firebase
