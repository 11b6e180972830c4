package com.galdedor.mangaslayer.domain.model.config

data class FirebaseData(val fcmToken: String?, val firebaseId: String?)

/** The server's latest app version and where its APK is. */
data class VersionInfo(val versionCode: Long = 0, val url: String? = null)
