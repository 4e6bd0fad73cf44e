/*
 * Binding for the video player screen that exposes only the YouTubePlayerView found at
 * construction. Nothing is bound, so the screen drives the player itself. The lookup throws if the
 * layout has no youtubePlayerView id.
 */
package com.telteren.shababmall.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.telteren.shababmall.R

/**
 * The binding of layout/activity_video_player.xml, as the data-binding compiler would generate it.
 */
class ActivityVideoPlayerBinding private constructor(root: View) : LayoutBinding(root) {
    val youtubePlayerView: YouTubePlayerView = root.findViewById(R.id.youtubePlayerView)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            ActivityVideoPlayerBinding(inflate(inflater, R.layout.activity_video_player, parent, attachToParent))
    }
}
