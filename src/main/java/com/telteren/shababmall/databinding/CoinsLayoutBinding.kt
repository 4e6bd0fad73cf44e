/*
 * Binding for the coins overlay. Its text views and audio card are found once and left to the
 * owner, and only isConnecting is bound. Setting isConnecting marks the binding dirty and
 * schedules bind(), which shows tvConnecting while the flag is true and removes it from the layout
 * otherwise.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.telteren.shababmall.R

/**
 * The binding of layout/coins_layout.xml, as the data-binding compiler would generate it.
 */
class CoinsLayoutBinding private constructor(root: View) : LayoutBinding(root) {
    val tvCoins: TextView = root.findViewById(R.id.tvCoins)
    val tvFloors: TextView = root.findViewById(R.id.tvFloors)
    val tvSchedule: TextView = root.findViewById(R.id.tvSchedule)
    val tvLogout: TextView = root.findViewById(R.id.tvLogout)
    val audioCard: MaterialCardView = root.findViewById(R.id.audioCard)
    val tvMute: TextView = root.findViewById(R.id.tvMute)
    val tvConnecting: TextView = root.findViewById(R.id.tvConnecting)

    /**
     * Starts false, and because a new binding is already dirty, the first rebind hides the
     * connecting text.
     */
    var isConnecting: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun bind() {
        tvConnecting.visibility = if (isConnecting) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            CoinsLayoutBinding(inflate(inflater, R.layout.coins_layout, parent, attachToParent))
    }
}
