/*
 * Pairs the home screen's view and presenter interfaces: the presenter is asked for location,
 * account pages and greetings, and reports each outcome back through the matching View callback.
 */
package com.elrimex.hookup.ui.home.main

import android.content.Context

import com.amap.api.location.AMapLocation
import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Filter

class HomeContract {

    interface View : IView {
        fun onLocationResult(location: AMapLocation?)

        fun onQueryResult(accounts: List<Account>)

        fun onHiSuccess(nick: String)
    }

    interface Presenter : IPresenter<View> {
        fun doLocation(context: Context)

        /**
         * oldData is the list already shown, used to drop repeats when page is not 1.
         */
        fun doQuery(page: Int, longitude: Double?, latitude: Double?, filter: Filter, oldData: List<Account>)

        fun doHi(context: Context, chatId: String, nick: String, avatar: String, vipType: String)
    }
}
