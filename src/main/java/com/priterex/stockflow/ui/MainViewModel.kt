/*
 * Exposes the repository's auth state as a StateFlow for UI collectors, held in the view model's
 * scope.
 */
package com.priterex.stockflow.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priterex.stockflow.data.model.AuthUser
import com.priterex.stockflow.data.repository.StockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class MainViewModel @Inject constructor(private val repository: StockRepository) : ViewModel() {
    /**
     * Upstream stays collected for 5000 ms after the last subscriber leaves; until its first
     * emission, collectors read null.
     */
    val authState: StateFlow<AuthUser?> = repository.observeAuthState().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
}
