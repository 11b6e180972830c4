// Stand-in for firebase-analytics-ktx's `Firebase.analytics` extension (firebase-analytics is not
// served here). Like the real one, it needs the default FirebaseApp and returns the one
// FirebaseAnalytics instance for its context.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(app.applicationContext)
