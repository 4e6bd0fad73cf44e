/*
 * Stand-in for Unity's player view (com.unity3d.player.UnityPlayer), which the Unity export brings
 * and no registry serves. It draws no scene: it is a plain FrameLayout, and UnitySendMessage keeps
 * the messages sent to the scene, in order, so that a run can read them.
 */
package com.unity3d.player

import android.content.Context
import android.widget.FrameLayout

class UnityPlayer(context: Context) : FrameLayout(context) {

    /**
     * Only removes child views, where Unity's unload unloads the Unity runtime from memory.
     */
    fun unload() {
        removeAllViews()
    }

    fun destroy() {
        removeAllViews()
    }

    companion object {
        /** Messages sent to the scene as "object.method(argument)". */
        val sentMessages = mutableListOf<String>()

        @JvmStatic
        fun UnitySendMessage(gameObject: String, method: String, argument: String) {
            sentMessages.add("$gameObject.$method($argument)")
        }
    }
}
