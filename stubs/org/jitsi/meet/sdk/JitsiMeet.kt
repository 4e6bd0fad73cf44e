/*
 * Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk, not served): the members the app calls. It
 * joins no real conference; a view that joins a room broadcasts CONFERENCE_JOINED through
 * LocalBroadcastManager at once, with the room and the user in its extras, and leaving a joined room
 * broadcasts CONFERENCE_TERMINATED (leaving when not in a room sends nothing).
 */
package org.jitsi.meet.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.modules.core.PermissionListener
import java.net.URL

class BroadcastEvent {
    enum class Type(val action: String) {
        CONFERENCE_JOINED("org.jitsi.meet.CONFERENCE_JOINED"),
        CONFERENCE_TERMINATED("org.jitsi.meet.CONFERENCE_TERMINATED")
    }
}

object JitsiMeet {
    private var defaultConferenceOptions: JitsiMeetConferenceOptions? = null

    /**
     * Kept but never read: a join uses only its own options, where the SDK fills unset ones from
     * these defaults.
     */
    @JvmStatic fun setDefaultConferenceOptions(options: JitsiMeetConferenceOptions?) {
        defaultConferenceOptions = options
    }
}

/**
 * All no-ops, where the SDK's delegate passes these events on to React Native.
 */
object JitsiMeetActivityDelegate {
    @JvmStatic fun onNewIntent(intent: Intent) {}
    @JvmStatic fun onHostResume(activity: Activity) {}
    @JvmStatic fun onHostPause(activity: Activity) {}
    @JvmStatic fun onHostDestroy(activity: Activity) {}
    @JvmStatic fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
}

interface JitsiMeetActivityInterface {
    fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener)
}

class JitsiMeetUserInfo {
    var displayName: String? = null
    var email: String? = null
}

class JitsiMeetConferenceOptions private constructor(
    val serverURL: URL?, val room: String?, val userInfo: JitsiMeetUserInfo?, val audioOnly: Boolean
) {
    class Builder {
        private var serverURL: URL? = null
        private var room: String? = null
        private var userInfo: JitsiMeetUserInfo? = null
        private var audioOnly = false
        private val featureFlags = mutableMapOf<String, Boolean>()

        fun setServerURL(url: URL?) = apply { serverURL = url }
        fun setRoom(room: String) = apply { this.room = room }
        fun setWelcomePageEnabled(enabled: Boolean) = apply { featureFlags["welcomepage.enabled"] = enabled }
        fun setUserInfo(userInfo: JitsiMeetUserInfo) = apply { this.userInfo = userInfo }
        fun setFeatureFlag(flag: String, value: Boolean) = apply { featureFlags[flag] = value }
        fun setVideoMuted(muted: Boolean) = apply { featureFlags["video-muted"] = muted }
        fun setAudioOnly(audioOnly: Boolean) = apply { this.audioOnly = audioOnly }
        /**
         * Feature flags, including the welcome page and video-muted settings, are collected but
         * dropped here, so none reaches a join.
         */
        fun build() = JitsiMeetConferenceOptions(serverURL, room, userInfo, audioOnly)
    }
}

class JitsiMeetView(context: Context) : FrameLayout(context) {

    private var joined: JitsiMeetConferenceOptions? = null

    fun join(options: JitsiMeetConferenceOptions) {
        joined = options
        broadcast(BroadcastEvent.Type.CONFERENCE_JOINED, options)
    }

    fun leave() {
        joined?.let { broadcast(BroadcastEvent.Type.CONFERENCE_TERMINATED, it) }
        joined = null
    }

    fun dispose() {
        joined = null
    }

    private fun broadcast(type: BroadcastEvent.Type, options: JitsiMeetConferenceOptions) {
        val intent = Intent(type.action)
            .putExtra("url", "${options.serverURL}/${options.room}")
            .putExtra("displayName", options.userInfo?.displayName)
            .putExtra("email", options.userInfo?.email)
            .putExtra("audioOnly", options.audioOnly)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
