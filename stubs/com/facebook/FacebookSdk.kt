/*
 * Stand-in for the Facebook Login SDK (com.facebook): Facebook's sign-in is a service that is not
 * rebuilt here, so only the members that LoginFragment calls. FacebookActivity is the SDK's sign-in
 * screen: it answers at once with the access token of the person signed in on the device (set only by
 * a run's own call to LoginManager.signInOnDevice), or cancelled when nobody is. The CallbackManager
 * hands that activity result on to the FacebookCallback that LoginManager registered in it.
 */
package com.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.login.LoginManager

/**
 * Holds only the token string, where the SDK's AccessToken also carries the user ID, application
 * ID, permissions and expiry.
 */
class AccessToken(val token: String)

class FacebookException(message: String?) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic fun create(): CallbackManager = CallbackManagerImpl()
    }
}

internal class CallbackManagerImpl : CallbackManager {
    /** What handles the result of each request code, as result code and data. */
    val callbacks = mutableMapOf<Int, (Int, Intent?) -> Unit>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }
}

class FacebookActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = LoginManager.deviceToken
        if (token == null) setResult(RESULT_CANCELED)
        else setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCESS_TOKEN, token))
        finish()
    }

    companion object {
        const val EXTRA_ACCESS_TOKEN = "com.facebook.AccessToken"
    }
}
