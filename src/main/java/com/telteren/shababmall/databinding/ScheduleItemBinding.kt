/*
 * Binding for one schedule row. Setting schedule marks the binding dirty, and the next rebind
 * copies title and description into their text views and hands the date to the formatDate binding
 * adapter.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.textview.MaterialTextView
import com.telteren.shababmall.data.login.datamodel.Schedule
import com.telteren.shababmall.R

/**
 * The binding of layout/schedule_item.xml, as the data-binding compiler would generate it.
 */
class ScheduleItemBinding private constructor(root: View) : LayoutBinding(root) {
    val layoutRoot: LinearLayout = root.findViewById(R.id.layoutRoot)
    val tvTitle: MaterialTextView = root.findViewById(R.id.tvTitle)
    val tvDescription: MaterialTextView = root.findViewById(R.id.tvDescription)
    val tvDate: MaterialTextView = root.findViewById(R.id.tvDate)

    var schedule: Schedule? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun bind() {
        tvTitle.text = schedule?.title
        tvDescription.text = schedule?.description
        // A null schedule empties title and description. Without a date, tvDate is left as it was,
        // which in a reused row is the previous item's date.
        schedule?.date?.let { adapters.formatDate(tvDate, it) }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            ScheduleItemBinding(inflate(inflater, R.layout.schedule_item, parent, attachToParent))
    }
}
