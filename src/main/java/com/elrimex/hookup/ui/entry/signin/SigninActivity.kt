/*
 * Sign-in screen that runs a chain of presenter calls. The button asks the presenter to check the
 * id and password, and onCheck starts the signin behind a progress dialog once the check passes.
 * onSigninSuccess then signs into chat with the account's chat credentials, and
 * onChatSigninSuccess opens MainActivity and finishes. onError at any step dismisses the dialog
 * and shows the message.
 */
package com.elrimex.hookup.ui.entry.signin

import android.app.ProgressDialog
import android.widget.Toast
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.elrimex.hookup.ui.entry.signup.SignupActivity
import kotlinx.android.synthetic.main.activity_entry_signin.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class SigninActivity : BaseActivity<SigninContract.View, SigninPresenter>(), SigninContract.View {
    /**
     * Created in onViewInit; every callback below assumes it already exists.
     */
    private lateinit var progress: ProgressDialog

    override fun bindLayout(): Int = R.layout.activity_entry_signin

    override fun bindPresenter(): SigninPresenter? = SigninPresenter()

    override fun onViewInit() {
        progress = ProgressDialog(this)
        // Stays up through signin and chat signin until launch or onError dismisses it.
        progress.setCancelable(false)
        ab_action.setTitle(R.string.title_entry_signin)
        bt_signin.onClick {
            presenter?.doCheck(et_id.text.toString(), et_password.text.toString())
        }
        tv_signup.onClick {
            startActivity<SignupActivity>()
            finish()
        }
    }

    /**
     * Chain: check, then signin, then chat signin, then launch.
     */
    override fun onCheck(messageId: Int) {
        // Zero means the input passed. Any other value is a string resource shown as a toast, and
        // nothing is sent.
        if (messageId != 0) {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
            return
        }
        progress.setMessage(getString(R.string.hint_signing_account))
        progress.show()
        // The fields are read again here instead of being passed through the check, so they are
        // whatever the inputs hold at this moment.
        presenter?.doSignin(et_id.text.toString(), et_password.text.toString())
    }

    override fun onSigninSuccess(account: Account) {
        presenter?.doChatSignin(account.chatId, account.chatPassword)
    }

    override fun onChatSigninSuccess() {
        progress.dismiss()
        startActivity<MainActivity>()
        finish()
    }

    override fun onError(error: Throwable) {
        progress.dismiss()
        error.message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }
}
