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
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginFragment : BaseFragment() {
    private var _binding: FragmentLoginBinding? = null
    private val binding get() = _binding!!
    private val loginViewModel: LoginViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentLoginBinding.inflate(inflater, container, false).apply {
            this.lifecycleOwner = viewLifecycleOwner
            this.viewModel = loginViewModel
        }
        binding.btnCreateAccount.setOnClickListener {
            AppUtils.navigateToFragment(this, R.id.action_loginFragment_to_registerFragment)
        }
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

    fun loadUnity(user: String) {
        val intent = Intent(activity as Context, MainUnityActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("User", user)
        // This is 1 unless the floor request returned a floor.
        intent.putExtra("floor", loginViewModel.availableFloor)
        startActivityForResult(intent, 1)
    }
}
