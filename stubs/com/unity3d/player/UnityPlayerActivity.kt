/*
 * Stand-in for Unity's UnityPlayerActivity (not served): an activity whose content view is the
 * UnityPlayer stand-in, held in mUnityPlayer as Unity's is. A FragmentActivity, as PermissionX needs.
 */
package com.unity3d.player

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Nothing is forwarded to the player, unlike Unity's activity, which passes its pause, resume and
 * other lifecycle calls on.
 */
open class UnityPlayerActivity : FragmentActivity() {

    protected lateinit var mUnityPlayer: UnityPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUnityPlayer = UnityPlayer(this)
        setContentView(mUnityPlayer)
    }
}
