/*
 * Drives the registration screen by binding the layout to RegisterViewModel and reacting to its
 * LiveData. It launches MainUnityActivity with the user JSON and floor once sign-up and login
 * finish, shows an alert when the mall is full, and spreads server-side field errors onto the
 * matching inputs. The binding exists only between onCreateView and onDestroyView, and the
 * observers are tied to viewLifecycleOwner so they stop with the view. isUnityLoaded records
 * whether loadUnity started the Unity activity, so unloadUnity sends its quit intent only after a
 * launch.
 */
package com.telteren.shababmall.ui.registeration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telteren.shababmall.R
import com.telteren.shababmall.base.BaseFragment
import com.telteren.shababmall.base.BaseViewModel
import com.telteren.shababmall.databinding.FragmentRegisterBinding
import com.telteren.shababmall.ui.unity.MainUnityActivity
import com.telteren.shababmall.utils.AppUtils
import com.example.baseapp.setInputError
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterFragment : BaseFragment() {
    private var _binding: FragmentRegisterBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    private val registerViewModel: RegisterViewModel by viewModel()
    /**
     * Set by loadUnity and cleared by unloadUnity, so a quit intent goes out at most once per
     * launch.
     */
    private var isUnityLoaded: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentRegisterBinding.inflate(inflater, container, false).apply {
            // Lets the layout's data-binding expressions observe the view model's LiveData for the
            // view's lifetime.
            this.lifecycleOwner = viewLifecycleOwner
            this.viewModel = registerViewModel
        }
        // Runs after _binding is set, because the error observer writes to binding inputs.
        setObservers()

        return attachView(binding.root)
    }

    private fun setObservers() {
        with(registerViewModel) {
            openUnity.observe(viewLifecycleOwner) {
                loadUnity(it)
            }
            countFullError.observe(viewLifecycleOwner) {
                AppUtils.showAlertDialog(
                    requireContext(), getString(R.string.message_mall_full)
                )
            }
            apiResponseError.observe(viewLifecycleOwner) {
                // Each key is handled on its own. For example, {"email":["taken"]} gives getString
                // "[\"taken\"]", which becomes "taken" on the email input, and an array of two
                // messages becomes "a,b".
                val keys = it.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Field errors arrive as JSON arrays; strip quotes and brackets
                    val value =
                        it.getString(key).replace("\"", "").removePrefix("[").removeSuffix("]")
                    when (key) {
                        "name" -> {
                            binding.inputName.setInputError(value)
                        }
                        "email" -> {
                            binding.inputEmail.setInputError(value)
                        }
                        "phone" -> {
                            binding.inputPhone.setInputError(value)
                        }
                        "password" -> {
                            binding.inputPassword.setInputError(value)
                        }
                        else -> {
                            // Keys that match no form field are shown as a general snackbar
                            // message.
                            showSnackbarMessage(value)
                        }
                    }
                }
            }
        }
    }


    override fun getViewModel(): BaseViewModel {
        return registerViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }

    fun loadUnity(user: String) {
        isUnityLoaded = true
        val intent = Intent(activity as Context, MainUnityActivity::class.java)
        // Brings an existing MainUnityActivity instance to the front instead of stacking a new
        // one.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("User", user)
        // This is 1 unless getUsersCount received a floor from the server.
        intent.putExtra("floor", registerViewModel.availableFloor)
        startActivityForResult(intent, 1)
    }

    fun unloadUnity(doShowToast: Boolean) {
        if (isUnityLoaded) {
            val intent = Intent(activity as Context, MainUnityActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            // With the same reorder flag, the running Unity instance receives this intent carrying
            // doQuit.
            intent.putExtra("doQuit", true)
            startActivity(intent)
            isUnityLoaded = false
        }
    }
}
