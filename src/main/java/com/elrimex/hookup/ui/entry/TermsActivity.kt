/*
 * Shows a static terms screen: the base activity inflates the layout from bindLayout, then
 * onViewInit sets the action bar's title and a back icon.
 */
package com.elrimex.hookup.ui.entry

import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.view.ActionBar

class TermsActivity : BaseActivity<IView, BasePresenter<IView>>() {
    override fun bindLayout(): Int {
        return R.layout.activity_entry_terms
    }

    /**
     * No presenter is supplied, because the screen does only layout and action-bar setup.
     */
    override fun bindPresenter(): BasePresenter<IView>? {
        return null
    }

    override fun onViewInit() {
        // The setters are chained, so each returns the ActionBar, and the start icon calls
        // onBackPressed to close the screen as the back key would.
        findViewById<ActionBar>(R.id.ab_action)
                .setTitle(R.string.text_terms)
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction { onBackPressed() }
    }
}
