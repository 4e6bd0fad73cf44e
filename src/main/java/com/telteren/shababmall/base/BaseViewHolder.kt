/*
 * A holder whose item view is the binding's root; BaseAdapter calls bind with each position and
 * item.
 */
package com.telteren.shababmall.base

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(val viewDataBinding: ViewDataBinding) :
    RecyclerView.ViewHolder(viewDataBinding.root) {

    abstract fun bind(position: Int, item: T?)
}
