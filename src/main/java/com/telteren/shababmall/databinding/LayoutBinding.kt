/*
 * Subclasses find their views in the constructor, wire input listeners in init and put all view
 * updates in bind(). A typed property setter calls invalidate(). A change to a LiveData read
 * through observe() arrives in onFieldChange, whose true result makes ViewDataBinding request a
 * rebind. Either way, ViewDataBinding later calls executeBindings and so bind().
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import com.google.android.material.textfield.TextInputLayout

/**
 * The part that the binding classes of the layouts share, in place of the code the data-binding
 * compiler would generate (no compiler runs here): bind() runs on the next frame after a variable
 * or an observed LiveData changes, and the binding adapters come from the default component.
 */
abstract class LayoutBinding(root: View) :
    ViewDataBinding(DataBindingUtil.getDefaultComponent(), root, LIVE_DATA_FIELDS) {

    /**
     * True from the start, so the first executePendingBindings runs bind() even before any
     * property is set.
     */
    private var dirty = true

    protected val adapters get() = mBindingComponent.getBindingAdapters()

    protected open fun bind() {}

    /** The value of the LiveData, which is observed from now on under the given field id. */
    protected fun <T> observe(fieldId: Int, liveData: LiveData<T>): T? {
        // Ids must be below LIVE_DATA_FIELDS; registering another LiveData under a used id drops
        // the old observation.
        updateLiveDataRegistration(fieldId, liveData)
        return liveData.value
    }

    /** Two-way text: the field shows the value, and what is typed goes to update. */
    protected fun bindText(input: TextInputLayout, value: String?) {
        val editText = input.editText!!
        // Skips setText when the text already matches, treating null as empty. Otherwise each bind
        // would fire doAfterTextChanged, write the same value back into the view model and reset
        // the cursor.
        if (editText.text.toString() != value.orEmpty()) editText.setText(value)
    }

    protected fun onTextChanged(input: TextInputLayout, update: (String) -> Unit) {
        input.editText!!.doAfterTextChanged { update(it.toString()) }
    }

    protected fun invalidate() {
        dirty = true
        requestRebind()
    }

    override fun invalidateAll() = invalidate()

    override fun hasPendingBindings() = dirty

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    /**
     * dirty is cleared before bind() runs, so a change made during bind marks the binding dirty
     * again.
     */
    override fun executeBindings() {
        dirty = false
        bind()
    }

    companion object {
        private const val LIVE_DATA_FIELDS = 8

        /**
         * Inflates without attaching and adds the view afterwards, so the layout's own root is
         * returned even when attaching; a null parent with attachToParent true adds nothing.
         */
        fun inflate(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
            inflater.inflate(layout, parent, false).also { if (attachToParent) parent?.addView(it) }
    }
}
