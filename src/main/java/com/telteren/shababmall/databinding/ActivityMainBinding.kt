/*
 * Binding for the main activity's layout, with no views looked up and no bind step; it only
 * inflates the layout and adds it to the parent when asked.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telteren.shababmall.R

/**
 * The binding of layout/activity_main.xml, as the data-binding compiler would generate it.
 */
class ActivityMainBinding private constructor(root: View) : LayoutBinding(root) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            ActivityMainBinding(inflate(inflater, R.layout.activity_main, parent, attachToParent))
    }
}
