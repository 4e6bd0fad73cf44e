/*
 * A RecyclerView adapter base that keeps its own item list, leaves holder creation to subclasses
 * and passes each holder its position and item.
 */
package com.telteren.shababmall.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T, VH : BaseViewHolder<T>> : RecyclerView.Adapter<VH>() {

    private val items = mutableListOf<T>()

    abstract fun getViewHolder(parent: ViewGroup, viewType: Int): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = getViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(position, items[position])

    override fun getItemCount() = items.size

    /**
     * Appends to the items already held rather than replacing them; clear() empties the list, and
     * both redraw every row.
     */
    fun setItems(newItems: List<T>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
}
