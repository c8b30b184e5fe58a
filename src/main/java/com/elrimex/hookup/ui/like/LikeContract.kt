/*
 * Defines the presenter and view pair for the like screen: the presenter locates the user, runs
 * paged account queries and sends greetings. The view receives each outcome through its matching
 * callback.
 */
package com.elrimex.hookup.ui.like

import android.content.Context

import com.amap.api.location.AMapLocation
import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account

import java.util.ArrayList

class LikeContract {

    interface Presenter : IPresenter<View> {
        fun doLocation(context: Context)
        /**
         * Coordinates may be null, and the current account list is passed in alongside the page
         * number.
         */
        fun doQuery(page: Int, longitude: Double?, latitude: Double?, oldData: ArrayList<Account>)
        fun doHi(context: Context, chatId: String, nick: String, avatar: String, vipType: String)
    }

    interface View : IView {
        fun onQueryResult(accounts: ArrayList<Account>)
        /**
         * The location argument may be null.
         */
        fun onLocationResult(location: AMapLocation?)
        fun onHiSuccess(nick: String)
    }

}
