/*
 * Stand-in for the Unity export's bridge activity (not served): the methods the Unity scene calls
 * on the app. The scene itself is not here; a run plays its part by calling them.
 */
package com.ClickIT.Virfair

import com.unity3d.player.UnityPlayerActivity

abstract class OverrideUnityActivity : UnityPlayerActivity() {
    abstract fun GetUserInfo(): String
    abstract fun GoTo(url: String)
    abstract fun Logout()
    abstract fun OpenChat(userId: Int)
    abstract fun SetFloor(number: Int)
    abstract fun GetDefaultFloor(): Int
    abstract fun OnOpenStand(json: String)
    abstract fun OpenVideo(json: String)
    abstract fun OpenBanner(json: String)
    abstract fun OpenImage(json: String)
    abstract fun EnterRoom(name: String)
    abstract fun ExitRoom(name: String)
    abstract fun EnterBoothRoom(json: String)
    abstract fun ExitBoothRoom(json: String)
    abstract fun OpenBoothImage(json: String)
    abstract fun OpenBoothVideo(json: String)
    abstract fun OpenBoothProduct(json: String)
}
