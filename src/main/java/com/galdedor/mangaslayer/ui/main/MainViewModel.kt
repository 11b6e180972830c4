package com.galdedor.mangaslayer.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.domain.model.config.FirebaseData
import kotlinx.coroutines.launch
import timber.log.Timber
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class MainViewModel(val authRepository: AuthRepository) : ViewModel() {
    constructor() : this(AuthRepository(Injekt.get()))

    private var firebaseDataSent = false

    /** Sends this device's Firebase ids to the account, once. */
    fun login(data: FirebaseData) {
        if (firebaseDataSent) return
        firebaseDataSent = true
        viewModelScope.launch {
            try {
                authRepository.sendFirebaseData(data)
            } catch (e: Exception) {
                firebaseDataSent = false
                Timber.w(e, "sending the Firebase ids failed")
            }
        }
    }

    suspend fun getUser(): User? = authRepository.getUserInfo()
}
