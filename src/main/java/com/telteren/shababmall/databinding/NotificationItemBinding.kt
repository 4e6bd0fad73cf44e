/*
 * Binding for a notification list row, with no views looked up and no bind step, so a holder using
 * it fills nothing from here.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telteren.shababmall.R

/**
 * The binding of layout/notification_item.xml, as the data-binding compiler would generate it.
 */
class NotificationItemBinding private constructor(root: View) : LayoutBinding(root) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            NotificationItemBinding(inflate(inflater, R.layout.notification_item, parent, attachToParent))
    }
}
