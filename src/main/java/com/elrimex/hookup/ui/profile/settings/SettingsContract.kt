/*
 * Pairs a settings view that reports feedback success with a presenter that submits feedback text.
 */
package com.elrimex.hookup.ui.profile.settings

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView

class SettingsContract {

    interface View : IView {
        fun onFeedbackSuccess()
    }

    interface Presenter : IPresenter<View> {
        fun doFeedback(content: String)
    }
}
