/*
 * Two-way binding of the registration form to RegisterViewModel, built like the login binding.
 * Construction wires each field's typed text into the view model. bind() writes the view model's
 * values back and observes five error LiveData. Company and position carry text both ways but have
 * no error binding.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.telteren.shababmall.ui.registeration.RegisterViewModel
import com.telteren.shababmall.R

/**
 * The binding of layout/fragment_register.xml, as the data-binding compiler would generate it.
 */
class FragmentRegisterBinding private constructor(root: View) : LayoutBinding(root) {
    val inputName: TextInputLayout = root.findViewById(R.id.inputName)
    val inputEmail: TextInputLayout = root.findViewById(R.id.inputEmail)
    val inputPhone: TextInputLayout = root.findViewById(R.id.inputPhone)
    val inputPassword: TextInputLayout = root.findViewById(R.id.inputPassword)
    val inputConfirmPassword: TextInputLayout = root.findViewById(R.id.inputConfirmPassword)
    val inputCompany: TextInputLayout = root.findViewById(R.id.inputCompany)
    val inputPosition: TextInputLayout = root.findViewById(R.id.inputPosition)
    val btnRegister: MaterialButton = root.findViewById(R.id.btnRegister)

    var viewModel: RegisterViewModel? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        onTextChanged(inputName) { viewModel?.name = it }
        onTextChanged(inputEmail) { viewModel?.email = it }
        onTextChanged(inputPhone) { viewModel?.phone = it }
        onTextChanged(inputPassword) { viewModel?.password = it }
        onTextChanged(inputConfirmPassword) { viewModel?.confirmPassword = it }
        onTextChanged(inputCompany) { viewModel?.company = it }
        onTextChanged(inputPosition) { viewModel?.position = it }
        // The click passes no values, so what the form shows reaches the view model only through
        // the text listeners above.
        btnRegister.setOnClickListener { viewModel?.registerUser() }
    }

    /**
     * Runs on each rebind; with no view model set it changes nothing, so the views keep their
     * typed text.
     */
    override fun bind() {
        val viewModel = viewModel ?: return
        bindText(inputName, viewModel.name)
        bindText(inputEmail, viewModel.email)
        bindText(inputPhone, viewModel.phone)
        bindText(inputPassword, viewModel.password)
        bindText(inputConfirmPassword, viewModel.confirmPassword)
        bindText(inputCompany, viewModel.company)
        bindText(inputPosition, viewModel.position)
        // Ids 0 to 4 give each error LiveData its own slot among the eight reserved; reusing an id
        // for another LiveData would replace the earlier observation. A null error is passed on as
        // -1.
        adapters.setInputError(inputName, observe(0, viewModel.nameError) ?: -1)
        adapters.setInputError(inputEmail, observe(1, viewModel.emailError) ?: -1)
        adapters.setInputError(inputPhone, observe(2, viewModel.phoneError) ?: -1)
        adapters.setInputError(inputPassword, observe(3, viewModel.passwordError) ?: -1)
        adapters.setInputError(inputConfirmPassword, observe(4, viewModel.confirmPasswordError) ?: -1)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentRegisterBinding(inflate(inflater, R.layout.fragment_register, parent, attachToParent))
    }
}
