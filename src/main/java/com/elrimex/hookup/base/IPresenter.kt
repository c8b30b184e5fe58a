/*
 * Contract for presenters that attach, detach and expose a view.
 */
package com.elrimex.hookup.base

interface IPresenter<V : IView> {

    fun attachView(view: V)

    fun detachView()

    fun getView(): V?
}
