/*
 * Decides at startup whether the user goes to login or into the Unity scene, using credentials and
 * user JSON kept in SharedPreferences. With both a stored username and password, login() calls the
 * server. On success it serializes the user to JSON, and getUsersCount then checks capacity before
 * emitting openUnity. Without credentials, previously saved user JSON opens Unity directly, with
 * no network call; otherwise openLogin fires. logout blanks all three stored values and emits
 * openLogin.
 */
package com.telteren.shababmall.ui.splash

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telteren.shababmall.base.BaseViewModel
import com.telteren.shababmall.data.login.repository.AuthRepository
import com.telteren.shababmall.remote.RepoErrorResponse
import com.telteren.shababmall.remote.RepoSuccessResponse
import com.telteren.shababmall.utils.PreferenceHelper
import com.google.gson.Gson
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch

class SplashViewModel(
    application: Application,
    val repository: AuthRepository,
    val pref: SharedPreferences
) : BaseViewModel(application) {
    /**
     * One-shot event carrying the user JSON that the fragment passes to Unity.
     */
    val openUnity = LiveEvent<String>()
    val openLogin = LiveEvent<Boolean>()
    val countFullError = MutableLiveData<Boolean>()
    var availableFloor = 1
    /**
     * Written by login() before getUsersCount reads it, so it is never emitted empty on that path.
     */
    private var userJson = ""
    var username = ""
    var password = ""

    fun logout() {
        viewModelScope.launch {
            // Blanking with "" is enough, because openLoginOrUnity treats zero-length values as
            // absent.
            PreferenceHelper.set(
                pref,
                PreferenceHelper.PREF_USER_NAME,
                ""
            )
            PreferenceHelper.set(
                pref,
                PreferenceHelper.PREF_PASSWORD,
                ""
            )
            PreferenceHelper.set(
                pref,
                PreferenceHelper.PREF_USER_DATA,
                ""
            )
            openLogin.value = true
        }
    }

    private fun getUsersCount() {
        viewModelScope.launch {
            onStartLoading()
            val res = repository.getAvailableFloor()
            when (res) {
                is RepoSuccessResponse -> {
                    onLoadSuccess()
                    // Only the exact message "full" blocks entry. For example, message null with
                    // floor 3 sets availableFloor to 3 and emits userJson; any other message also
                    // counts as room.
                    if (res.body.message == "full") countFullError.value =
                        true else { // user count under capicity
                        res.body.floor?.let { availableFloor = it }
                        openUnity.value = userJson
                    }
                }
                is RepoErrorResponse -> {
                    // A failed floor request emits neither openUnity nor openLogin.
                    onLoadFailure(res.error, true)
                }
            }
        }

    }

    fun openLoginOrUnity() {
        username =
            pref.getString(
                PreferenceHelper.PREF_USER_NAME,
                ""
            ).toString()
        password =
            pref.getString(
                PreferenceHelper.PREF_PASSWORD,
                ""
            ).toString()
        var oldUserJson = pref.getString(
            PreferenceHelper.PREF_USER_DATA,
            ""
        ).toString()

        when {
            // Credentials take priority over cached JSON. For example, username "a" with an empty
            // password falls through to the saved JSON and opens Unity without a network call.
            username.length > 0 && password.length > 0 -> {
                login()
            }
            oldUserJson.length > 0 -> openUnity.value = oldUserJson
            else -> openLogin.value = true
        }

    }

    fun login() {
        viewModelScope.launch {
            val res = repository.login(username, password)
            when (res) {
                is RepoSuccessResponse -> {
                    // A null or empty message means success; any server message is treated as a
                    // rejected login and sends the user to the login screen.
                    if (res.body.message.isNullOrEmpty()) {
                        onLoadSuccess()
                        userJson = Gson().toJson(res.body.user)
                        getUsersCount()
                    } else openLogin.value = true
                }
                is RepoErrorResponse -> {
                    // Repository errors also go to login without a retry; the stored credentials
                    // are left in place.
                    openLogin.value = true
                }
            }
        }

    }
}
