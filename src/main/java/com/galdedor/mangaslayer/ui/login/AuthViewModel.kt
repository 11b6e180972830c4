package com.galdedor.mangaslayer.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import api.MangaApi
import com.galdedor.mangaslayer.data.model.user.ApiResponse
import com.galdedor.mangaslayer.data.model.user.TokenRequest
import com.galdedor.mangaslayer.data.model.user.User
import okhttp3.RequestBody
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class AuthViewModel(private val api: MangaApi) : ViewModel() {
    constructor() : this(Injekt.get())

    suspend fun login(user: User): ApiResponse = api.login(user)

    suspend fun googleLogin(request: TokenRequest): ApiResponse = api.googleLogin(request)

    /** A failed request gives an answer with no message code. */
    fun register(body: RequestBody): LiveData<ApiResponse> = liveData {
        emit(try {
            api.register(body)
        } catch (e: Exception) {
            ApiResponse(message = e.message)
        })
    }

    suspend fun resetPassword(email: String): ApiResponse = api.resetPassword(User(email = email))
}
