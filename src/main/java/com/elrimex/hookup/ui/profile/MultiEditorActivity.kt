/*
 * Text editor screen that has no presenter. It reads a title, a hint, the initial text and an
 * allow-empty flag from intent extras. The save action returns the text under the data extra with
 * RESULT_OK and then finishes. When empty text is not allowed, blank input shows a toast and the
 * screen stays open.
 */
package com.elrimex.hookup.ui.profile

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.view.ActionBar

import kotlinx.android.synthetic.main.activity_profile_multi_editor.*

class MultiEditorActivity : BaseActivity<IView, BasePresenter<IView>>() {

  // Defaults to true, so a caller that omits allow_empty accepts any text, including blank text.
  private var isAllowEmpty = true

  override fun bindLayout(): Int {
    return R.layout.activity_profile_multi_editor
  }

  override fun bindPresenter(): BasePresenter<IView>? {
    return null
  }

  override fun onViewInit() {
    isAllowEmpty = intent.getBooleanExtra("allow_empty", true)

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
    if (isAllowEmpty) {
      Intent().apply {
        putExtra("data", content)
      }.also {
        setResult(Activity.RESULT_OK, it)
      }
      finish()
    } else {
      // isBlank also rejects input made only of whitespace, such as three spaces.
      if (content.isBlank()) {
        Toast.makeText(this, R.string.text_no_content, Toast.LENGTH_SHORT).show()
      } else {
        Intent().apply {
          putExtra("data", content)
        }.also {
          setResult(Activity.RESULT_OK, it)
        }
        finish()
      }
    }
  }

}
