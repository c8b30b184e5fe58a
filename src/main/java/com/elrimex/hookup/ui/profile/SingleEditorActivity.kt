/*
 * Single-field editor screen that has no presenter. It takes its title and hint from intent extras
 * and prefills the text from the data extra. On save, it returns the current text under data with
 * RESULT_OK, with no check for blank text, and then finishes.
 */
package com.elrimex.hookup.ui.profile

import android.app.Activity
import android.content.Intent

import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.view.ActionBar

import kotlinx.android.synthetic.main.activity_profile_single_editor.*

class SingleEditorActivity : BaseActivity<IView, BasePresenter<IView>>() {

  override fun bindLayout(): Int {
    return R.layout.activity_profile_single_editor
  }

  override fun bindPresenter(): BasePresenter<IView>? {
    return null
  }

  override fun onViewInit() {
    findViewById<ActionBar>(R.id.ab_action)
      .setTitle(intent.getIntExtra("title", R.string.app_placeholder))
      .setIconStart(R.drawable.ic_back).setIconStartAction {
        // Back leaves without setting a result, so the caller gets the default cancelled result.
        onBackPressed()
      }
      .setIconEnd(R.drawable.ic_save).setIconEndAction {
        setResult(et_content.text.toString())
      }

    et_content.setHint(intent.getIntExtra("hint", R.string.app_placeholder))
    et_content.setText(intent.getStringExtra("data"))
    // Puts the cursor after the prefilled text.
    et_content.setSelection(et_content.length())
  }

  private fun setResult(content: String) {
    Intent().apply {
      putExtra("data", content)
    }.also {
      setResult(Activity.RESULT_OK, it)
    }
    finish()
  }

}
