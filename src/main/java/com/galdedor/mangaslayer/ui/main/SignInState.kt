/*
 * Immutable sign-in UI state: loading and error flags, the returned ApiResponse, and an error
 * message.
 */
package com.galdedor.mangaslayer.ui.main

import androidx.annotation.Keep

import com.galdedor.mangaslayer.data.model.user.ApiResponse

@Keep
data class SignInState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val jwtToken: ApiResponse? = null,
    val error: String = ""
)
