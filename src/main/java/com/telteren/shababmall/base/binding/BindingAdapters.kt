/*
 * Declares the data binding attributes that layouts can set on image views, text views and input
 * layouts. Each attribute is tied to an instance method with no body, so an implementing object
 * must supply the work.
 */
package com.telteren.shababmall.base.binding

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

interface BindingAdapters {

    /**
     * With requireAll false, this adapter runs when a view sets any one of these attributes, and
     * each unset one arrives as its type's default, such as 0, 0.0 or false.
     */
    @BindingAdapter(
        value = [
            "loadImageUrl",
            "corners",
            "strokeWidth",
            "strokeColor",
            "isCircle",
            "placeHolder"],
        requireAll = false)
    fun <T> AppCompatImageView.loadImage(model: T, corners: Float, strokeWidth: Float, strokeColor: Int, isCircle: Boolean, placeHolder: Int)

    @BindingAdapter("loadImageWithTopCornersAndBlur")
    fun loadImageWithTopCornersAndBlur(view: AppCompatImageView, url: String?)

    @BindingAdapter("loadImageWithBlur")
    fun <T> AppCompatImageView.blur(model: T)

    @BindingAdapter("formatDate")
    fun formatDate(view: MaterialTextView, strDate: String)

    @BindingAdapter("fromHTML")
    fun setHTMLText(view: MaterialTextView, text: String?)


    @BindingAdapter("setStyle")
    fun setStyle(view: MaterialTextView, style: Int)

    @BindingAdapter("inputFieldError")
    fun setInputError(view: TextInputLayout, error: Int)


}
