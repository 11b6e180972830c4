// Stand-in for firebase-analytics' FirebaseAnalytics (not served here): only getInstance, which the
// Firebase.analytics extension calls; it sends nothing.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor(val context: Context) {
    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic @Synchronized
        fun getInstance(context: Context) = instance ?: FirebaseAnalytics(context.applicationContext).also { instance = it }
    }
}
