/*
 * Runs sign-up as a chain: validate the form fields, register through AuthRepository, log in with
 * the same credentials, then ask for an available floor. The chain ends by publishing the user
 * JSON on openUnity, or by firing countFullError when the mall is full. Each step starts its own
 * coroutine in viewModelScope and calls onStartLoading, and the next step is launched only from
 * the previous step's success branch. Server and network failures go to BaseViewModel's
 * onLoadFailure. The string fields are read as the form's current input, and each *Error LiveData
 * holds a string resource id, or -1 when there is no error.
 */
package com.telteren.shababmall.ui.registeration

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telteren.shababmall.R
import com.telteren.shababmall.base.BaseViewModel
import com.telteren.shababmall.data.login.repository.AuthRepository
import com.telteren.shababmall.remote.RepoErrorResponse
import com.telteren.shababmall.remote.RepoSuccessResponse
import com.google.gson.Gson
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import org.json.JSONObject

class RegisterViewModel(
    application: Application, val repository: AuthRepository
) : BaseViewModel(application) {

    /**
     * Filled by login with the serialized user and emitted by getUsersCount. It stays "" until a
     * login succeeds.
     */
    private var userJson: String = ""
    var email = ""
    var password = ""
    var confirmPassword = ""
    var name = ""
    var phone = ""
    var company: String? = null
    var position: String? = null
    val openUnity = MutableLiveData<String>()

    //-1 no error, >0 error
    val emailError = MutableLiveData(-1)
    val passwordError = MutableLiveData(-1)
    val confirmPasswordError = MutableLiveData(-1)
    val phoneError = MutableLiveData(-1)
    val nameError = MutableLiveData(-1)
    /**
     * Set only when a registration error message parses as a JSON object. The fragment matches its
     * keys to inputs.
     */
    val apiResponseError = MutableLiveData<JSONObject>()
    /**
     * Fired only when the floor endpoint answers with the message "full".
     */
    val countFullError = LiveEvent<Boolean>()
    /**
     * Starts at 1 and is overwritten only by a non-null floor from getAvailableFloor.
     */
    var availableFloor = 1

    fun registerUser() {
        // With an invalid form no request is made, and validateFields has already posted the field
        // errors.
        if (validateFields()) {
            viewModelScope.launch {
                onStartLoading()
                when (val response =
                    repository.registerUser(email, password, name, phone, company, position)) {
                    is RepoSuccessResponse -> {
                        // A success response that carries a non-empty message is treated as a
                        // failure. Only a null or empty message goes on to login.
                        if (response.body.message.isNullOrEmpty()) {
                            login()
                        } else {
                            onLoadFailure(Exception(response.body.message), true)
                        }
                    }
                    is RepoErrorResponse -> {
                        // Ends loading. Field errors skip the failure path, because they are shown
                        // per field.
                        onLoadSuccess()
                        // Each key of a JSON error message is matched to a form field by the
                        // fragment. Any other message, or none, takes the failure path.
                        try {
                            apiResponseError.value = JSONObject(response.error.message)
                        } catch (e: Exception) {
                            onLoadFailure(response.error, true)
                        }
                    }
                }
            }
        }
    }

    private fun login() {
        viewModelScope.launch {
            onStartLoading()
            when (val response = repository.login(email, password)) {
                is RepoSuccessResponse -> {
                    if (response.body.message.isNullOrEmpty()) {
                        onLoadSuccess()
                        // Stored before getUsersCount runs, because openUnity later emits this
                        // value rather than the response.
                        userJson = Gson().toJson(response.body.user)
                        // Starts the floor request only after a clean login, which keeps the steps
                        // in order.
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

    private fun getUsersCount() {
        viewModelScope.launch {
            onStartLoading()

            when (val response = repository.getAvailableFloor()) {
                is RepoSuccessResponse -> {
                    onLoadSuccess()
                    // This is an exact string match: any other message, including null, counts as
                    // a floor being available.
                    if (response.body.message == "full") {
                        countFullError.value = true
                    } else {
                        // A null floor leaves availableFloor at its previous value.
                        response.body.floor?.let { availableFloor = it }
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
     * Checks every field without stopping at the first failure, so all errors appear at once.
     * Returns false if any single check fails.
     */
    private fun validateFields(): Boolean {
        var isValid = true
        if (email.isEmpty()) {
            isValid = false
            emailError.value = R.string.message_fill_email
        } else {
            emailError.value = -1
        }
        if (password.isEmpty()) {
            isValid = false
            passwordError.value = R.string.message_fill_password
        } else {
            passwordError.value = -1
        }

        if (confirmPassword.isEmpty()) {
            isValid = false
            confirmPasswordError.value = R.string.message_fill_password
        } else {
            confirmPasswordError.value = -1
        }
        // The mismatch check runs only when both values are filled, so an empty confirmation keeps
        // its "fill" error. For example, "abc" against "abd" replaces the cleared error with the
        // not-equal message.
        if (password.isNotEmpty() && confirmPassword.isNotEmpty() && password != confirmPassword) {
            isValid = false
            confirmPasswordError.value = R.string.message_confirm_password_not_equal_password
        } else if (confirmPassword.isNotEmpty()) {
            confirmPasswordError.value = -1
        }
        if (phone.isEmpty()) {
            isValid = false
            phoneError.value = R.string.message_fill_phone
        } else {
            phoneError.value = -1
        }
        if (name.isEmpty()) {
            isValid = false
            nameError.value = R.string.message_fill_name
        } else {
            nameError.value = -1
        }

        // Requires non-empty email, password, confirmation, phone and name, plus matching
        // passwords. Company and position are never checked.
        return isValid
    }
}
