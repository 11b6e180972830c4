// Stand-in for firebase-analytics' FirebaseAnalytics, which is not served here. It has only what
// the app calls (getInstance, through the Firebase.analytics extension) and sends nothing.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor(val context: Context) {
    companion object {
        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) {
                instance ?: FirebaseAnalytics(context.applicationContext).also { instance = it }
            }
    }
}
