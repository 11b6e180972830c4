/*
 * Immutable user UI state: loading and error flags, the ApiResponse, the loaded User, and an error
 * message.
 */
package com.galdedor.mangaslayer.ui.main

import androidx.annotation.Keep

import com.galdedor.mangaslayer.data.model.user.ApiResponse
import com.galdedor.mangaslayer.data.model.user.User

@Keep
data class UserState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val apiResponse: ApiResponse? = null,
    val user: User? = null,
    val error: String = ""
)
