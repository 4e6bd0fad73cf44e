/*
 * Stand-in for Google Sign-In (play-services-auth): Google's sign-in is a service that is not rebuilt
 * here, so only the members that LoginFragment calls. As with the SDK, the client's sign-in intent
 * opens a sign-in screen (SignInHubActivity) for a result, and getSignedInAccountFromIntent turns that
 * result into a Task of the account, or of an ApiException when the sign-in was cancelled. The screen
 * answers at once for the account signed in on the device, which only a run's own call to
 * signInOnDevice sets (its ID token); the ID token is given only when the options asked for one.
 */
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Only the ID token is kept; the library's account also gives the email, display name and ID.
 */
class GoogleSignInAccount(val idToken: String?)

class GoogleSignInOptions private constructor(val serverClientId: String?) {

    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId

        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun build() = GoogleSignInOptions(serverClientId)
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(context, SignInHubActivity::class.java)
            .putExtra(SignInHubActivity.EXTRA_ID_TOKEN_REQUESTED, options.serverClientId != null)
}

object GoogleSignIn {
    /** The ID token of the account signed in on the device, or null. */
    internal var deviceIdToken: String? = null

    @JvmStatic fun signInOnDevice(idToken: String?) {
        deviceIdToken = idToken
    }

    @JvmStatic fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    @JvmStatic fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        if (data?.getBooleanExtra(SignInHubActivity.EXTRA_SIGNED_IN, false) == true) {
            Tasks.forResult(GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)))
        } else {
            // Cancellation is reported as CommonStatusCodes.CANCELED, while the library reports
            // GoogleSignInStatusCodes.SIGN_IN_CANCELLED, so a check for that code does not match
            // here.
            Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED)))
        }
}

class SignInHubActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = GoogleSignIn.deviceIdToken
        if (token == null) {
            setResult(RESULT_CANCELED)
        } else {
            val idToken = token.takeIf { intent.getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false) }
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SIGNED_IN, true).putExtra(EXTRA_ID_TOKEN, idToken))
        }
        finish()
    }

    companion object {
        const val EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested"
        const val EXTRA_SIGNED_IN = "signedIn"
        const val EXTRA_ID_TOKEN = "idToken"
    }
}
