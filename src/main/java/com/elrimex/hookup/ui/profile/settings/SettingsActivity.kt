/*
 * Settings screen whose menu rows each open their own screen: change, block list, terms, or a
 * multi-line editor for feedback. Feedback text comes back through onActivityResult and goes to
 * SettingsPresenter.doFeedback, which reports back through onFeedbackSuccess or onError as a
 * toast. Sign-out goes through a confirmation dialog that calls delete on the account, visitor and
 * conversation managers, posts a SignoutEvent, logs out of the chat client and finishes the
 * screen.
 */
package com.elrimex.hookup.ui.profile.settings

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.hyphenate.chat.EMClient
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.event.SignoutEvent
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.VisitorManager
import com.elrimex.hookup.ui.entry.TermsActivity
import com.elrimex.hookup.ui.profile.MultiEditorActivity
import com.elrimex.hookup.ui.profile.block.BlockActivity
import com.elrimex.hookup.ui.profile.change.ChangeActivity
import com.elrimex.hookup.view.ActionBar
import com.elrimex.hookup.view.MenuItem
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 设置
 */
class SettingsActivity : BaseActivity<SettingsContract.View, SettingsPresenter>(), SettingsContract.View {

    /**
     * Request code that links the editor's result to feedback in onActivityResult; both uses must
     * share this value.
     */
    private val REQUEST_FEEDBACK = 3046

    override fun bindLayout(): Int {
        return R.layout.activity_profile_settings
    }

    override fun bindPresenter(): SettingsPresenter {
        return SettingsPresenter()
    }

    override fun onViewInit() {
        findViewById<ActionBar>(R.id.ab_action).apply {
            setTitle(R.string.title_settings)
            setIconStart(R.drawable.ic_back)
            setIconStartAction {
                onBackPressed()
            }
        }

        findViewById<MenuItem>(R.id.mi_change).onClick {
            startActivity<ChangeActivity>()
        }

        findViewById<MenuItem>(R.id.mi_block).onClick {
            startActivity<BlockActivity>()
        }

        findViewById<MenuItem>(R.id.mi_feed).onClick {
            // Passes title and hint resource ids plus allow_empty=false to the editor as extras;
            // its result is handled in onActivityResult.
            startActivityForResult<MultiEditorActivity>(REQUEST_FEEDBACK,
                    "title" to R.string.text_feedback,
                    "hint" to R.string.hint_feedback,
                    "allow_empty" to false)
        }

        findViewById<MenuItem>(R.id.mi_terms).onClick {
            startActivity<TermsActivity>()
        }

        findViewById<MenuItem>(R.id.mi_out).onClick { showAlert() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for the feedback request is acted on, so a cancelled editor sends
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FEEDBACK) {
            presenter?.run {
                // The text is read from the "data" extra and forced non-null, so a result without
                // that extra throws here.
                doFeedback(data?.getStringExtra("data")!!)
            }
        }
    }

    override fun onFeedbackSuccess() {
        Toast.makeText(this, R.string.hint_feedback_success, Toast.LENGTH_SHORT)
                .show()
    }

    override fun onError(error: Throwable) {
        // An error with a null message shows no toast.
        error.message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showAlert() {
        AlertDialog.Builder(this).apply {
            // The dialog cannot be cancelled, so the user must press confirm or cancel.
            setCancelable(false)
            setMessage(getString(R.string.text_sign_out_confirm))
            setPositiveButton(R.string.button_confirm) { dialog, _ ->
                AccountManager.delete()
                VisitorManager.delete()
                ConversationManager.delete()

                // Subscribers hear of the sign-out before the chat client logs out and the screen
                // finishes.
                EventBus.getDefault().post(SignoutEvent())

                EMClient.getInstance().chatManager().markAllConversationsAsRead()
                // Conversations are marked read before logging out of the Hyphenate client.
                EMClient.getInstance().logout(true)

                dialog.dismiss()
                finish()
            }
            setNegativeButton(R.string.button_cancel) { dialog, _ ->
                dialog.dismiss()
            }
        }.show()
    }
}
