/*
 * Shows a YouTube video that fills the window. onCreate inflates the binding and ties the player
 * view to the activity lifecycle. When the player reports it is ready, it loads the video whose id
 * comes from the intent extra "videoId".
 */
package com.telteren.shababmall.ui

import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.telteren.shababmall.databinding.ActivityVideoPlayerBinding
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

private const val ARG_IMAGE = "ImageURL"

class VideoPlayerActivity : AppCompatActivity() {
    lateinit var binding: ActivityVideoPlayerBinding

    /**
     * The framework's base implementation forwards to the one-argument onCreate, which does all
     * the setup.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which runs last; requesting
        // them after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        // Registers the player view as an observer so it receives the activity's lifecycle events.
        lifecycle.addObserver(binding.youtubePlayerView);
        binding.youtubePlayerView.addYouTubePlayerListener(object :
            AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // The id is read only once the player is ready. If the extra is missing, nothing
                // is loaded and the player stays empty.
                val videoID = intent.getStringExtra("videoId")
                if (videoID != null) {
                    // 0F starts playback at zero seconds.
                    youTubePlayer.loadVideo(videoID, 0F)
                    Log.i("VIDEO ID", videoID)
                    Log.e("VIDEO ID", videoID)
                }

            }
        })
        // The listener was already attached to the view inside this root, so setting the content
        // last loses nothing.
        setContentView(binding.root)
    }

}
