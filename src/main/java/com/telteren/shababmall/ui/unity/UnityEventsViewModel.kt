/*
 * Sends click events and floor occupancy checks to the backend from coroutines in viewModelScope,
 * and brackets each request with onStartLoading and then onLoadSuccess or onLoadFailure. Results
 * reach observers in two ways: coin totals go into MutableLiveData, and floor-full or floor-change
 * signals are emitted as LiveEvents. Creating the view model immediately starts sending the
 * OneSignal user id through the auth repository.
 */
package com.telteren.shababmall.ui.unity

import android.app.Application
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.telteren.shababmall.base.BaseViewModel
import com.telteren.shababmall.remote.RepoErrorResponse
import com.telteren.shababmall.remote.RepoSuccessResponse
import com.telteren.shababmall.data.login.repository.AuthRepository
import com.telteren.shababmall.data.login.repository.EventsRepository
import com.hadilq.liveevent.LiveEvent
import com.onesignal.OneSignal

import kotlinx.coroutines.launch

class UnityEventsViewModel(
    application: Application,
    val repository: EventsRepository,
    val authRepository: AuthRepository,
    val pref: SharedPreferences
) : BaseViewModel(application) {

    var newCoins = MutableLiveData<String>()
    /**
     * Holds the user's coin total from the latest sendEvent response, and stays unchanged when
     * that response lacks the user or the user's coins.
     */
    var userCoins = MutableLiveData<String>()
    /**
     * Set to true each time the requested floor is reported full.
     */
    val countFullError = LiveEvent<Boolean>()
    val changeFloor = LiveEvent<Int>()

    init {
        sendFirebaseToken()
    }

    private fun sendFirebaseToken() {
        viewModelScope.launch {
            val token =
                OneSignal.getDeviceState()?.userId ?: return@launch
            val response = authRepository.sendFirebaseToken(token)
            if (response is RepoSuccessResponse) {
            } else if (response is RepoErrorResponse) {
            }
        }
    }

    fun sendEvent(event: String, mediaId: String) {
        viewModelScope.launch {
            onStartLoading()
            when (val response = repository.sendEvent(event, mediaId)) {
                is RepoSuccessResponse -> {
                    onLoadSuccess()
                    response.body.user?.coins?.let { userCoins.value = it }
                    // Carries the coins value from the response's coins log, and is only set when
                    // that value is non-null.
                    response.body.coinsLog.coins?.let { newCoins.value = it }
                }
                is RepoErrorResponse -> {
                    onLoadFailure(response.error, true)
                }
            }
        }
    }

    fun getUsersCount(floorNumber: Int) {
        viewModelScope.launch {
            onStartLoading()
            val response =
                authRepository.getUsersCount(floorNumber)
            if (response is RepoSuccessResponse) {
                onLoadSuccess()
                // Only the exact message "full" blocks the move. Any other message, null included,
                // emits the requested floor number on changeFloor.
                if (response.body.message == "full")
                    countFullError.value = true
                else
                    changeFloor.value = floorNumber
            } else if (response is RepoErrorResponse) {
                onLoadFailure(response.error, true)
            }
        }
    }
}
