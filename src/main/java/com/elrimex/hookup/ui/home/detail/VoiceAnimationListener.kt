/*
 * Links voice playback to an AnimationDrawable. Start runs the frames, and stop halts them and
 * shows the first frame again.
 */
package com.elrimex.hookup.ui.home.detail

import android.graphics.drawable.AnimationDrawable

/**
 * function: 语音播放开始和结束时控制动画的监听实现类
 */

class VoiceAnimationListener(private val animation: AnimationDrawable) : DetailPresenter.OnVoiceListener {

    override fun onStart() {
        animation.start()
    }

    override fun onStop() {
        animation.apply {
            stop()
            selectDrawable(0)
        }
    }
}
