/*
 * Two-way binding of the login form to LoginViewModel. The text and switch listeners are set once
 * at construction; they write into whichever view model is set at that moment and do nothing
 * before one is set. bind() pushes the view model's fields back into the views and observes the
 * two error LiveData, so a change to either schedules another bind.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.telteren.shababmall.ui.login.LoginViewModel
import com.telteren.shababmall.R

/**
 * The binding of layout/fragment_login.xml, as the data-binding compiler would generate it.
 */
class FragmentLoginBinding private constructor(root: View) : LayoutBinding(root) {
    val inputEmail: TextInputLayout = root.findViewById(R.id.inputEmail)
    val inputPassword: TextInputLayout = root.findViewById(R.id.inputPassword)
    val switchKeepLoggedIn: SwitchMaterial = root.findViewById(R.id.switchKeepLoggedIn)
    val btnLogin: MaterialButton = root.findViewById(R.id.btnLogin)
    val btnCreateAccount: MaterialButton = root.findViewById(R.id.btnCreateAccount)
    val btnFacebook: MaterialButton = root.findViewById(R.id.btnFacebook)
    val btnGoogle: MaterialButton = root.findViewById(R.id.btnGoogle)
    val btnLanguage: MaterialButton = root.findViewById(R.id.btnLanguage)

    var viewModel: LoginViewModel? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        onTextChanged(inputEmail) { viewModel?.username = it }
        onTextChanged(inputPassword) { viewModel?.password = it }
        // The click is only forwarded. bind() then sets the switch from keepMeLoggedIn, so the
        // view model's value decides what the switch shows.
        switchKeepLoggedIn.setOnClickListener { viewModel?.updateKeepLoggedIn() }
        btnLogin.setOnClickListener { viewModel?.login() }
    }

    override fun bind() {
        val viewModel = viewModel ?: return
        bindText(inputEmail, viewModel.username)
        bindText(inputPassword, viewModel.password)
        switchKeepLoggedIn.isChecked = viewModel.keepMeLoggedIn
        // Field ids 0 and 1 keep the two registrations apart and stay below the eight that
        // LayoutBinding reserves; a null error is passed on as -1.
        adapters.setInputError(inputEmail, observe(0, viewModel.emailError) ?: -1)
        adapters.setInputError(inputPassword, observe(1, viewModel.passwordError) ?: -1)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentLoginBinding(inflate(inflater, R.layout.fragment_login, parent, attachToParent))
    }
}
