/*
 * Watches the app's shared preferences for visitor list changes and, on request, fetches one
 * visitor's account from the API. Both kinds of result reach the attached view, and the fetched
 * account arrives on the main thread. doInit registers the listener and must come before doExit.
 */
package com.elrimex.hookup.ui.message.visitor

import android.content.Context
import android.content.SharedPreferences

import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.LocationManager
import com.elrimex.hookup.internal.VisitorManager

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VisitorPresenter : BasePresenter<VisitorContract.View>(),
    VisitorContract.Presenter, SharedPreferences.OnSharedPreferenceChangeListener {

  private lateinit var mSharedPreferences: SharedPreferences

  override fun doInit(context: Context) {
    mSharedPreferences = context.getSharedPreferences("com.elrimex.hookup", Context.MODE_PRIVATE)
    mSharedPreferences.registerOnSharedPreferenceChangeListener(this)
  }

  override fun doExit() {
    mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
  }

  /**
   * Sends the cached location's longitude and latitude, or null for each when no location is
   * cached. The request runs on the io scheduler, and ResponseFunc maps the response to an account
   * before success or error reaches the view.
   */
  override fun doAccount(id: Long) {
    API.instance
      .queryAccountById(
        id, LocationManager.CACHED_LOCATION?.longitude, LocationManager.CACHED_LOCATION?.latitude
      )
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .map(ResponseFunc())
      .subscribe(
        { account -> view?.onAccount(account) },
        { throwable -> view?.onError(throwable) }
      )
  }

  override fun onSharedPreferenceChanged(sp: SharedPreferences?, key: String?) {
    // Only the visitor key triggers a reload here, and no hint event is posted.
    if (key == "visitor") {
      val visitors = VisitorManager.get()
      view?.onVisitor(visitors)
    }
  }

}
