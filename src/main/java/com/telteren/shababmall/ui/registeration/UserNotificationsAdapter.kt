/*
 * Adapter that fills a list with android.app.Notification items, inflating one
 * NotificationItemBinding row per view holder through BaseAdapter. Binding a row sets nothing from
 * the item and only flushes pending data-binding work.
 */
package com.telteren.shababmall.ui.registeration

import android.app.Notification
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telteren.shababmall.base.BaseAdapter
import com.telteren.shababmall.base.BaseViewHolder
import com.telteren.shababmall.databinding.NotificationItemBinding

class UserNotificationsAdapter :
    BaseAdapter<Notification, UserNotificationsAdapter.ViewHolder>() {

    override fun getViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated with attachToRoot false because the list attaches it itself.
        val viewDataBinding = NotificationItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(viewDataBinding)
    }

    inner class ViewHolder(val binding: NotificationItemBinding) :
        BaseViewHolder<Notification>(binding) {
        override fun bind(position: Int, item: Notification?) {
            this.viewDataBinding.executePendingBindings()
        }
    }

}
