/*
 * ViewModel that adds and deletes downloaded manga entries through two use cases. addManga
 * suspends and returns the use case's Boolean. deleteManga runs in viewModelScope, returns
 * nothing, and is cancelled when the ViewModel is cleared.
 */
package com.galdedor.mangaslayer.ui.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galdedor.mangaslayer.data.database.entity.DownloadedMangaEntity

import kotlinx.coroutines.launch

import repository.UserListRepository

import usecase.AddMangaUseCase
import usecase.DeleteMangaUseCase
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class DownloadViewModel(
    private val addMangaUseCase: AddMangaUseCase,
    private val deleteMangaUseCase: DeleteMangaUseCase,
    private val userListRepository: UserListRepository
) : ViewModel() {
    /**
     * Lets the default ViewModel factory build this with no arguments, filling each use case from
     * Injekt.
     */
    constructor() : this(
        AddMangaUseCase(Injekt.get(), Injekt.get()),
        DeleteMangaUseCase(Injekt.get(), Injekt.get()),
        Injekt.get()
    )

    suspend fun addManga(entity: DownloadedMangaEntity): Boolean {
        return addMangaUseCase(entity)
    }
    fun deleteManga(mangaId: Int, listType: String) {
        viewModelScope.launch {
            deleteMangaUseCase(mangaId, listType)
        }
    }

}
