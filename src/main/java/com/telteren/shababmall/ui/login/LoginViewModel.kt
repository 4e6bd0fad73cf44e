/*
 * Drives the login screen. It checks the typed credentials, signs in through the repository by
 * password, Facebook token or Google token, and then requests an available floor before handing
 * the serialized user to the screen. Each path runs in viewModelScope and reports progress through
 * the BaseViewModel loading callbacks. Every sign-in stores the user as JSON in userJson before
 * calling getUsersCount. That second request decides the outcome: countFullError on "full",
 * otherwise openUnity.
 */
package com.telteren.shababmall.ui.login

import android.app.Application
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.telteren.shababmall.R
import com.telteren.shababmall.base.BaseViewModel
import com.telteren.shababmall.data.login.repository.AuthRepository
import com.telteren.shababmall.remote.RepoErrorResponse
import com.telteren.shababmall.remote.RepoSuccessResponse
import com.telteren.shababmall.utils.PreferenceHelper
import com.google.gson.Gson
import com.hadilq.liveevent.LiveEvent

import kotlinx.coroutines.launch

class LoginViewModel(
    application: Application,
    val repository: AuthRepository,
    val pref: SharedPreferences
) : BaseViewModel(application) {

    /**
     * Flipped by updateKeepLoggedIn and read only in login, where true saves the username,
     * password and user JSON to pref.
     */
    var keepMeLoggedIn: Boolean = false
    /**
     * Starts at 1 and changes only when a floor response carries a non-null floor, so otherwise
     * the previous value stays.
     */
    var availableFloor: Int = 1
    /**
     * Empty until a sign-in succeeds; getUsersCount emits it through openUnity, so it must be set
     * first.
     */
    private var userJson: String = ""

    fun updateKeepLoggedIn() {
        keepMeLoggedIn = !keepMeLoggedIn
    }

    var username = ""
    var password = ""

    val openUnity = MutableLiveData<String>()
    /**
     * -1 means no error; any other value is a string resource id to show. passwordError follows
     * the same rule.
     */
    val emailError = MutableLiveData<Int>(-1)
    val passwordError = MutableLiveData<Int>(-1)
    val countFullError = LiveEvent<Boolean>()

    /**
     * Both fields are checked on every call, so an error shown earlier is cleared once its field
     * is filled. The request starts only when neither field is empty.
     */
    fun login() {
        var valid = true
        if (username.isEmpty()) {
            emailError.value = R.string.message_fill_email
            valid = false
        } else {
            emailError.value = -1
        }
        if (password.isEmpty()) {
            passwordError.value = R.string.message_fill_password
            valid = false
        } else {
            passwordError.value = -1
        }

        if (valid) {

            viewModelScope.launch {
                onStartLoading()
                when (val response = repository.login(username, password)) {
                    is RepoSuccessResponse -> {
                        // A success response that still carries a non-empty message counts as a
                        // rejection, and that message becomes the failure.
                        if (response.body.message.isNullOrEmpty()) {
                            onLoadSuccess()
                            val user = response.body.user
                            userJson = Gson().toJson(user)
                            if (keepMeLoggedIn) {
                                PreferenceHelper.set(pref, PreferenceHelper.PREF_USER_NAME, username)
                                PreferenceHelper.set(pref, PreferenceHelper.PREF_PASSWORD, password)
                                PreferenceHelper.set(pref, PreferenceHelper.PREF_USER_DATA, userJson)
                            }
                            // Launches its own coroutine; this one does not wait for the floor
                            // result.
                            getUsersCount()

                        } else {
                            onLoadFailure(Exception(response.body.message), true)
                        }
                    }
                    is RepoErrorResponse -> {
                        onLoadFailure(response.error, true)
                    }
                }
            }
        }
    }

    private fun getUsersCount() {
        viewModelScope.launch {
            onStartLoading()
            when (val response = repository.getAvailableFloor()) {
                is RepoSuccessResponse -> {
                    onLoadSuccess()
                    // Exact match on "full"; any other message, null included, goes on to open.
                    if (response.body.message == "full") {
                        countFullError.value = true
                    } else {
                        response.body.floor?.let { availableFloor = it }
                        // Sent after availableFloor is updated, so observers that read it get the
                        // new value.
                        openUnity.value = userJson
                    }
                }
                is RepoErrorResponse -> {
                    onLoadFailure(response.error, true)
                }
            }
        }
    }

    /**
     * Unlike login, the whole body is serialized as the user with no message check, and user data
     * is always stored.
     */
    fun facebookLogin(accessToken: String) {
        viewModelScope.launch {
            onStartLoading()
            when (val response = repository.facebookLogin(accessToken)) {
                is RepoSuccessResponse -> {
                    onLoadSuccess()
                    val user = response.body
                    userJson = Gson().toJson(user)

                    PreferenceHelper.set(pref, PreferenceHelper.PREF_USER_DATA, userJson)
                    getUsersCount()
                }
                is RepoErrorResponse -> {
                    onLoadFailure(response.error, true)
                }
            }
        }
    }

    /**
     * Same flow as facebookLogin, using the Google token.
     */
    fun googleLogin(accessToken: String) {
        viewModelScope.launch {
            onStartLoading()
            when (val response = repository.googleLogin(accessToken)) {
                is RepoSuccessResponse -> {
                    onLoadSuccess()
                    val user = response.body
                    userJson = Gson().toJson(user)
                    PreferenceHelper.set(pref, PreferenceHelper.PREF_USER_DATA, userJson)
                    getUsersCount()
                }
                is RepoErrorResponse -> {
                    onLoadFailure(response.error, true)
                }
            }
        }
    }
}
