/*
 * Stand-in for the Facebook Login SDK's LoginManager (com.facebook.login): as the SDK does, a login
 * starts FacebookActivity for a result from the fragment, and the result, handed to the fragment's
 * CallbackManager, reaches the registered callback as a LoginResult or a cancel. signInOnDevice is
 * the stand-in's own: the person signed in on the device, as an access token, for a run to set.
 */
package com.facebook.login

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    /**
     * Any result without OK and a token becomes onCancel; unlike the SDK, onError is never called.
     */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).callbacks[LOGIN_REQUEST_CODE] = { resultCode, data ->
            val token = data?.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN)
            if (resultCode == Activity.RESULT_OK && token != null) callback.onSuccess(LoginResult(AccessToken(token)))
            else callback.onCancel()
        }
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        // The permissions are ignored here, unlike the SDK, which asks for them.
        fragment.startActivityForResult(Intent(fragment.requireContext(), FacebookActivity::class.java), LOGIN_REQUEST_CODE)
    }

    companion object {
        private const val LOGIN_REQUEST_CODE = 0xface
        private val instance = LoginManager()

        /** The access token of the person signed in on the device, or null. */
        var deviceToken: String? = null
            private set

        @JvmStatic fun getInstance() = instance

        @JvmStatic fun signInOnDevice(accessToken: String?) {
            deviceToken = accessToken
        }
    }
}
