/*
 * Holds the attached view through a WeakReference, so the presenter never keeps its activity
 * alive. getView is null before attachView and after detachView.
 */
package com.elrimex.hookup.base

import java.lang.ref.WeakReference

abstract class BasePresenter<V : IView> : IPresenter<V> {

    private var mView: WeakReference<V>? = null

    override fun attachView(view: V) {
        this.mView = WeakReference(view)
    }

    override fun detachView() {
        this.mView?.clear()
        this.mView = null
    }

    override fun getView(): V? = mView?.get()

    /** The presenters read the attached view as `view`. */
    protected val view: V? @JvmName("view") get() = getView()
}
