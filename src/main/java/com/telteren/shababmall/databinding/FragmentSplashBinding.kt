/*
 * Binding for the splash layout, with no views looked up and nothing bound; inflate returns the
 * layout's root, attached to the parent only when attachToParent is true.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telteren.shababmall.R

/**
 * The binding of layout/fragment_splash.xml, as the data-binding compiler would generate it.
 */
class FragmentSplashBinding private constructor(root: View) : LayoutBinding(root) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentSplashBinding(inflate(inflater, R.layout.fragment_splash, parent, attachToParent))
    }
}
