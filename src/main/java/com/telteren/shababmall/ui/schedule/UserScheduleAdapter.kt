/*
 * Adapter for Schedule rows. Each view holder hands its item to the row's data binding and sets a
 * click listener on the row root. Tapping the row opens the item's link with an ACTION_VIEW intent
 * started from the row's context.
 */
package com.telteren.shababmall.ui.schedule

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telteren.shababmall.base.BaseAdapter
import com.telteren.shababmall.base.BaseViewHolder
import com.telteren.shababmall.data.login.datamodel.Schedule
import com.telteren.shababmall.databinding.ScheduleItemBinding

class UserScheduleAdapter : BaseAdapter<Schedule, UserScheduleAdapter.ViewHolder>() {

    override fun getViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewDataBinding = ScheduleItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(viewDataBinding)
    }

    inner class ViewHolder(val binding: ScheduleItemBinding) :
        BaseViewHolder<Schedule>(binding) {
        override fun bind(position: Int, item: Schedule?) {
            // Binding is applied to the Schedule variable, and executePendingBindings below makes
            // a recycled row show the new values at once.
            binding.schedule = item

            // The listener is replaced on every bind so that it captures the item currently shown.
            binding.layoutRoot.setOnClickListener {
                // A null item throws here on tap. The link is parsed as given, and a link that no
                // app handles, such as an empty one, is ignored.
                val uri = Uri.parse(item!!.link)
                val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
                try {
                    binding.root.context.startActivity(launchBrowser)
                } catch (_: ActivityNotFoundException) {
                }
            }
            this.viewDataBinding.executePendingBindings()

        }
    }
}
