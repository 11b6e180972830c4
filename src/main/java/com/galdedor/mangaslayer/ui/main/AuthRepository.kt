package com.galdedor.mangaslayer.ui.main

import api.MangaApi
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.domain.model.config.FirebaseData

class AuthRepository(private val api: MangaApi) {
    suspend fun getUserInfo(): User? = api.getUserInfo()

    suspend fun sendFirebaseData(data: FirebaseData) = api.sendFirebaseData(data)
}
