/*
 * Creates an anonymous account from a gender choice and then logs straight into it. A gender tap
 * goes through the terms checkbox and a location lookup. Next come server signup, server sign-in
 * and chat login, each triggered from the previous view callback. One non-cancelable progress
 * dialog spans the whole chain, and only doLaunch or onError dismiss it. If a saved account and a
 * previous chat login both exist, the screen skips signup and opens MainActivity.
 */
package com.elrimex.hookup.ui.entry.signup

import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.hyphenate.chat.EMClient
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.setLocalImage
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.VisitorManager
import com.elrimex.hookup.ui.entry.TermsActivity
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.elrimex.hookup.ui.entry.signin.SigninActivity
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_entry_signup.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk25.coroutines.onClick

class SignupActivity : BaseActivity<SignupContract.View, SignupPresenter>(), SignupContract.View {
    /**
     * This is assigned in onViewInit. Any callback that reaches it earlier would throw an
     * uninitialized-property exception.
     */
    private lateinit var progress: ProgressDialog

    override fun bindLayout(): Int = R.layout.activity_entry_signup

    override fun bindPresenter(): SignupPresenter? = SignupPresenter()

    override fun onViewInit() {
        progress = ProgressDialog(this)
        // The dialog cannot be dismissed by the user, so every path through the signup chain must
        // end in doLaunch or onError.
        progress.setCancelable(false)
        // Permissions are requested when the screen opens, and the result is not used. Location is
        // read later whether or not it was granted.
        RxPermissions(this).request(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_PHONE_STATE).subscribe()
        iv_back.setLocalImage(R.drawable.ui_signup_back)
        fl_signup_female.onClick {
            doLocation(this@SignupActivity, Const.INNER_FEMALE)
        }
        fl_signup_male.onClick {
            doLocation(this@SignupActivity, Const.INNER_MALE)
        }
        tv_signin.onClick {
            startActivity<SigninActivity>()
            finish()
        }
        tv_agree.onClick { startActivity<TermsActivity>() }
        // Resuming needs both a stored account and a previous chat login. If either is missing,
        // all three local stores are cleared so that a new signup starts empty.
        if (AccountManager.isExist() && EMClient.getInstance().isLoggedInBefore) {
            doLaunch()
        } else {
            AccountManager.delete()
            VisitorManager.delete()
            ConversationManager.delete()
        }
    }

    override fun onLocationResult(location: AMapLocation?, gender: Int) {
        // A null location or a nonzero error code still leads to signup, only with null
        // coordinates, so location failure never blocks account creation.
        if (location != null && location.errorCode == 0) {
            presenter?.doSignup(location.longitude, location.latitude, gender)
        } else {
            presenter?.doSignup(null, null, gender)
        }
    }

    override fun onSignupSuccess(id: String, password: String) {
        // The dialog is already showing from doLocation; only its message changes here.
        progress.setMessage(getString(R.string.hint_signing_account))
        progress.show()
        presenter?.doSignin(id, password)
    }

    override fun onSigninSuccess(account: Account) {
        presenter?.doChatSignin(account.chatId, account.chatPassword)
    }

    override fun onChatSigninSuccess() {
        doLaunch()
    }

    /**
     * The stored account is deleted after any failure in the chain. This includes a chat login
     * failure that comes after a successful server sign-in.
     */
    override fun onError(error: Throwable) {
        progress.dismiss()
        error.message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        AccountManager.delete()
    }

    private fun doLocation(context: Context, gender: Int) {
        // Nothing starts until the terms checkbox is ticked; otherwise only a toast is shown.
        if (cb_check.isChecked) {
            progress.setMessage(getString(R.string.hint_create_account))
            progress.show()
            presenter?.doLocation(context, gender)
        } else {
            Toast.makeText(this, R.string.text_agree_hint, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The signup activity is finished so that back navigation from MainActivity does not return to
     * it.
     */
    private fun doLaunch() {
        progress.dismiss()
        startActivity<MainActivity>()
        finish()
    }
}
