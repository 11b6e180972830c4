// Stand-in for firebase-analytics-ktx's `Firebase.analytics` (not served here): like the real one it
// needs the default FirebaseApp and returns the one FirebaseAnalytics.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

val Firebase.analytics: FirebaseAnalytics get() = FirebaseAnalytics.getInstance(app.applicationContext)
