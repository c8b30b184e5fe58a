/*
 * Base for tab fragments that work with a presenter. onCreate builds the presenter from
 * bindPresenter and attaches this fragment to it as its view. onCreateView inflates bindLayout,
 * onViewCreated hands off to onViewInit, and onDestroy detaches the presenter again. Results from
 * the image picker pass through onActivityResult to onImageSelectResult, which subclasses may
 * override. Page start and end are reported to MobclickAgent under the class name in onResume and
 * onPause.
 */
package com.elrimex.hookup.base

import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrimex.hookup.ext.log_d
import com.elrimex.picker.ImagePicker
import com.umeng.analytics.MobclickAgent

/**
 * BaseActivity's counterpart for a tab. A subclass must itself implement V, because it is cast to V
 * when it is attached to the presenter.
 */
abstract class BaseFragment<V : IView, P : BasePresenter<V>> : Fragment() {

    /**
     * Null until onCreate, and stays null if bindPresenter returns null, which is why every use
     * goes through ?.
     */
    var presenter: P? = null

    @LayoutRes
    protected abstract fun bindLayout(): Int

    protected abstract fun bindPresenter(): P?

    protected abstract fun onViewInit()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = bindPresenter()
        // The cast is unchecked at compile time, so implementing V is left to each subclass.
        presenter?.attachView(this as V)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(bindLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewInit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's own result code with non-null data gets through; a cancelled pick or
        // any other result code is ignored here.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            onImageSelectResult(requestCode, data.getStringArrayListExtra(ImagePicker.EXTRA_RESULT_ITEMS))
        }
    }

    protected open fun onImageSelectResult(requestCode: Int, paths: ArrayList<String>) {
        log_d(paths)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(javaClass.name)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.name)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }
}
