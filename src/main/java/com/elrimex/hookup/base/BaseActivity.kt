/*
 * Generic base for activities that own a presenter. onCreate locks portrait, gets the presenter
 * from the subclass, attaches this activity as its view, sets the layout and then calls
 * onViewInit, so subclasses can use both the presenter and the inflated views there. Image picker
 * results are routed to onImageSelectResult, and Umeng page tracking brackets each resume and
 * pause.
 */
package com.elrimex.hookup.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate

import com.elrimex.hookup.ext.log_d
import com.elrimex.picker.ImagePicker
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity<V : IView, P : BasePresenter<V>> : AppCompatActivity() {

    var presenter: P? = null

    @LayoutRes
    protected abstract fun bindLayout(): Int

    protected abstract fun bindPresenter(): P?

    @SuppressLint("RestrictedApi")
    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun finish() {
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        presenter = bindPresenter()
        // A null presenter from bindPresenter skips attachment, and every later presenter call is
        // then skipped too.
        presenter?.attachView(this as V)
        // The layout is set after attachment and before onViewInit, so views exist when onViewInit
        // runs.
        setContentView(bindLayout())
        onViewInit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's result code with non-null data is forwarded; every other result goes
        // just to super.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            val paths = data.getStringArrayListExtra(ImagePicker.EXTRA_RESULT_ITEMS)
            onImageSelectResult(requestCode, paths)
        }
    }

    /**
     * The default only logs the paths; subclasses override it and use requestCode to tell their
     * picker requests apart.
     */
    protected open fun onImageSelectResult(requestCode: Int, paths: ArrayList<String>) {
        log_d(paths)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // The runtime class name is used, so each subclass is tracked as its own page.
        MobclickAgent.onPageStart(javaClass.name)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        MobclickAgent.onPageEnd(javaClass.name)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching clears the weak reference, so late presenter callbacks see a null view.
        presenter?.detachView()
    }

    protected abstract fun onViewInit()
}
