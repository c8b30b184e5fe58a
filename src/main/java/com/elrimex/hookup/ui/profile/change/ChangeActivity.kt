/*
 * Changes the signed-in user's password in three presenter steps, each started by the previous
 * one's callback: doCheck on the two entries, doChange with the checked password, then doRefresh
 * of the account. The progress dialog opens once the check passes and closes on refresh success or
 * any error. On success the screen shows a toast and finishes; on error it shows the message in an
 * alert.
 */
package com.elrimex.hookup.ui.profile.change

import android.app.ProgressDialog
import android.support.v7.app.AlertDialog

import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account

import kotlinx.android.synthetic.main.activity_profile_change.*

import org.jetbrains.anko.toast

/**
 * 修改密码
 */
class ChangeActivity : BaseActivity<ChangeContract.View, ChangePresenter>(), ChangeContract.View {

    private lateinit var progress: ProgressDialog

    override fun bindLayout() = R.layout.activity_profile_change

    override fun bindPresenter() = ChangePresenter()

    override fun onViewInit() {
        progress = ProgressDialog(this)
        progress.setMessage(getString(R.string.hint_changing_password))
        // Stays up through change and refresh; only onRefreshSuccess or onError dismiss it.
        progress.setCancelable(false)
        ab_action
                .setTitle(R.string.title_change_password)
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction { onBackPressed() }
                .setIconEnd(R.drawable.ic_save)
                .setIconEndAction {
                    // The check gets both entries and answers through onCheckSuccess or onError.
                    presenter?.doCheck(this, et_password.text.toString(), et_password_again.text.toString())
                }
    }

    override fun onCheckSuccess(password: String) {
        progress.show()
        presenter?.doChange(password)
    }

    override fun onChangeSuccess() {
        presenter?.doRefresh()
    }

    override fun onRefreshSuccess(account: Account) {
        progress.dismiss()
        toast(R.string.text_change_success)
        finish()
    }

    override fun onError(error: Throwable) {
        // A failed check comes before the dialog is shown, so it is closed only when showing.
        if (progress.isShowing) {
            progress.dismiss()
        }
        AlertDialog.Builder(this)
                .setMessage(error.message)
                .setPositiveButton(R.string.button_confirm, DismissOnClickListener)
                .show()
    }
}
