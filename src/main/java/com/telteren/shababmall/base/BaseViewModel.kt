/*
 * Holds the loading flag and one-shot failure events that BaseFragment observes. A caller brackets
 * its work with onStartLoading and then onLoadSuccess or onLoadFailure, on the main thread, since
 * each sets its LiveData value directly.
 */
package com.telteren.shababmall.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.hadilq.liveevent.LiveEvent

/**
 * Loading and failure states of a screen's calls, which BaseFragment shows.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val isLoading = MutableLiveData(false)
    val loadFailure = LiveEvent<Throwable>()

    fun onStartLoading() {
        isLoading.value = true
    }

    fun onLoadSuccess() {
        isLoading.value = false
    }

    /**
     * With showError the failure is handed to the screen, which shows its message.
     */
    fun onLoadFailure(error: Throwable, showError: Boolean) {
        isLoading.value = false
        if (showError) loadFailure.value = error
    }
}
