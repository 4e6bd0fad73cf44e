/*
 * The login screen inflates FragmentLoginBinding over LoginViewModel and wires account creation,
 * Facebook and Google sign-in and the language switch. It wraps the root in BaseFragment's
 * progress overlay. Sign-in results come back through onActivityResult, and both social paths end
 * in a view model login call. The view model answers through openUnity, which starts
 * MainUnityActivity with the user and floor, or through countFullError, which shows the mall-full
 * alert.
 */
package com.telteren.shababmall.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telteren.shababmall.R
import com.telteren.shababmall.base.BaseFragment
import com.telteren.shababmall.base.BaseViewModel
import com.telteren.shababmall.databinding.FragmentLoginBinding
import com.telteren.shababmall.ui.unity.MainUnityActivity
import com.telteren.shababmall.utils.AppUtils
import com.telteren.shababmall.utils.LocalizationHelper
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginFragment : BaseFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentLoginBinding? = null
    private val binding get() = _binding!!
    private val loginViewModel: LoginViewModel by viewModel()
    /**
     * Created with the fragment, so it survives view recreation and still receives the Facebook
     * results passed on in onActivityResult.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentLoginBinding.inflate(inflater, container, false).apply {
            // With the view's lifecycle as owner, the binding's LiveData observation and rebinds
            // follow the view, not the fragment.
            this.lifecycleOwner = viewLifecycleOwner
            this.viewModel = loginViewModel
        }
        binding.btnCreateAccount.setOnClickListener {
            AppUtils.navigateToFragment(this, R.id.action_loginFragment_to_registerFragment)
        }
        binding.btnFacebook.setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
        }
        binding.btnGoogle.setOnClickListener {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GOOGLE_SERVER_CLIENT_ID).build()
            startActivityForResult(GoogleSignIn.getClient(requireActivity(), options).signInIntent, GOOGLE_SIGN_IN)
        }
        binding.btnLanguage.setOnClickListener {
            LocalizationHelper.switchLocale(requireContext())
            // Rebuilds the activity so its screens are inflated again after the locale switch.
            requireActivity().recreate()
        }
        // Success passes the access token to the view model, a cancel leaves the screen as it is,
        // and an error falls back to the generic message when it has none.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = loginViewModel.facebookLogin(result.accessToken.token)

            override fun onCancel() {}

            override fun onError(error: FacebookException) =
                showSnackbarMessage(error.message ?: getString(R.string.message_error))
        })
        setObservers()

        return attachView(binding.root)
    }

    private fun setObservers() {
        with(loginViewModel) {
            openUnity.observe(viewLifecycleOwner) {
                loadUnity(it)
            }
            countFullError.observe(viewLifecycleOwner) {
                AppUtils.showAlertDialog(
                    requireContext(), getString(R.string.message_mall_full)
                )
            }
        }
    }

    override fun getViewModel(): BaseViewModel {
        return loginViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Called for every request code, since the Facebook callback manager picks out its own
        // results; the Google branch below then handles only GOOGLE_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; a result
                // without an id token also sends nothing.
                GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                    ?.idToken?.let { loginViewModel.googleLogin(it) }
            } catch (e: ApiException) {
                // Cancelled: the login screen stays.
            }
        }
    }

    fun loadUnity(user: String) {
        val intent = Intent(activity as Context, MainUnityActivity::class.java)
        // REORDER_TO_FRONT brings an already running MainUnityActivity forward instead of starting
        // another copy.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("User", user)
        // This is 1 unless the floor request returned a floor.
        intent.putExtra("floor", loginViewModel.availableFloor)
        // Request code 1 differs from GOOGLE_SIGN_IN, so a return from this screen never enters
        // the Google branch.
        startActivityForResult(intent, 1)
    }

    companion object {
        private const val GOOGLE_SIGN_IN = 2
        private const val GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID"
    }
}
