/*
 * Plays the video whose path or URL arrives as the MSG string extra, with standard media controls.
 * The progress bar is hidden once the player is prepared.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.view.View
import android.widget.MediaController
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import kotlinx.android.synthetic.main.activity_video_view.*

class VideoViewActivity :BaseActivity(){
    override fun getLayoutId(): Int = R.layout.activity_video_view
    override fun initView(savedInstanceState: Bundle?) {
        val url = intent.getStringExtra(MSG)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        video_view.setVideoPath(url)
        val mediaController = MediaController(this)
        video_view.setMediaController(mediaController)
        mediaController.setMediaPlayer(video_view)
        video_view.requestFocus()
        video_view.setOnPreparedListener {
            progress_bar.visibility = View.GONE
        }
        // Playback is requested at once and begins when preparation finishes.
        video_view.start()
    }

    override fun onDestroy() {
        // Playback is stopped before super.onDestroy, while the view still exists.
        video_view.stopPlayback()
        super.onDestroy()
    }
}
