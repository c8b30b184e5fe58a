/*
 * Declares the calls between the image explorer screen and its presenter; a deleted image's
 * position travels from doDelete through onDeleteSuccess and doRefresh back to onRefreshSuccess.
 */
package com.elrimex.hookup.ui.profile.explorer

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Image

class ExplorerContract {
    interface View: IView {
        fun onFetchSuccess(images: ArrayList<Image>)
        fun onDeleteSuccess(position: Int)
        fun onRefreshSuccess(account: Account, position: Int)
    }

    interface Presenter: IPresenter<View> {
        fun doFetch(type: Int)
        fun doDelete(id: Int, position: Int)
        fun doRefresh(position: Int)
    }
}
