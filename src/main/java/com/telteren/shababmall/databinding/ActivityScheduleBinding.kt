/*
 * Binding for the schedule screen that finds the list and its empty-state text once, at
 * construction. If the layout lacked either id, Kotlin's null check on these non-null properties
 * would throw while the binding is built.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.telteren.shababmall.R

/**
 * The binding of layout/activity_schedule.xml, as the data-binding compiler would generate it.
 */
class ActivityScheduleBinding private constructor(root: View) : LayoutBinding(root) {
    val rvSchedules: RecyclerView = root.findViewById(R.id.rvSchedules)
    val tvNoItems: MaterialTextView = root.findViewById(R.id.tvNoItems)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            ActivityScheduleBinding(inflate(inflater, R.layout.activity_schedule, parent, attachToParent))
    }
}
