/*
 * Shows a full-screen, zoomable image viewer. It reads the remote and local image paths from the
 * launching intent and passes them to PhotoView, under a transparent action bar whose back icon
 * closes the screen. It has no presenter, so bindPresenter returns null.
 */
package com.elrimex.hookup.ui.message.chat

import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.ext.setImage
import com.elrimex.hookup.view.ActionBar

class ChatExplorerActivity : BaseActivity<IView, BasePresenter<IView>>() {

    override fun onViewInit() {
        findViewById<ActionBar>(R.id.ab_action).setTransparent(true).setIconStart(R.drawable.ic_back).setIconStartAction(View.OnClickListener { onBackPressed() })
        val image = findViewById<PhotoView>(R.id.iv_image)
        // The intent must carry both "remote" and "local", because a missing extra fails the
        // non-null String assignment.
        val remote: String = intent.getStringExtra("remote")
        val local: String = intent.getStringExtra("local")
        image.setImage(remote, local, false, false)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_message_chat_explorer
    }

    override fun bindPresenter(): BasePresenter<IView>? {
        return null
    }

}
