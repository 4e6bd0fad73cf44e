/*
 * Visibility shortcuts, used for BaseFragment's progress bar, and error setters for
 * TextInputLayout whose Int form resolves a string resource and hands it to the String form.
 */
package com.example.baseapp

import android.view.View
import com.google.android.material.textfield.TextInputLayout

fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

/**
 * Shows the string resource under the field; -1 clears it.
 */
fun TextInputLayout.setInputError(error: Int) {
    if (error == -1) setInputError("") else setInputError(context.getString(error))
}

/**
 * An empty message clears the error.
 */
fun TextInputLayout.setInputError(error: String) {
    this.error = error.ifEmpty { null }
    isErrorEnabled = error.isNotEmpty()
}
