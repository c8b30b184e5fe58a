/*
 * Lets the user edit the account profile held by AccountManager and save the changes. Current
 * values fill the display rows and seed the pending m* fields. Each picker or editor result
 * updates both the row label and its pending field. Saving shows a progress dialog and starts a
 * presenter chain in which each View callback starts the next step: compress, then upload, then
 * update, then refresh. The dialog is dismissed on any error or on refresh success.
 */
package com.elrimex.hookup.ui.entry.edit

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.*
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.profile.SingleEditorActivity
import com.elrimex.hookup.view.MultiPickerView
import com.elrimex.hookup.view.SinglePickerView
import kotlinx.android.synthetic.main.activity_entry_edit.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.io.File

class EditActivity : BaseActivity<EditContract.View, EditPresenter>(), EditContract.View {
    private val MODE_AGE = 0
    private val MODE_WEIGHT = 1
    private val MODE_CONSTELLATION = 2
    private val MODE_INCOME = 3
    private val REQUEST_NICK = 2001
    private val REQUEST_AVATAR = 2002
    /**
     * Read once when the activity is built; the pending fields below copy from it, so fields the
     * user never touches are sent back with their current values, and a null account leaves every
     * one of them null.
     */
    private val mAccount = AccountManager.get()
    private lateinit var progress: ProgressDialog
    /**
     * Stays null until an image is picked; startCommit uses this to decide whether to compress and
     * upload an avatar before updating.
     */
    private var mAvatarPath: String? = null
    private var mNick: String? = mAccount?.nick
    private var mAge: Int? = mAccount?.age
    private var mHeight: Int? = mAccount?.height
    private var mFoot: Int? = mAccount?.foot
    private var mInch: Int? = mAccount?.inch
    private var mWeight: Int? = mAccount?.weight
    private var mConstellation: Int? = mAccount?.constellation
    private var mIncome: String? = mAccount?.income

    override fun bindPresenter(): EditPresenter = EditPresenter()

    override fun bindLayout(): Int = R.layout.activity_entry_edit

    override fun onViewInit() {
        ab_action.setTitle(R.string.title_edit_profile)
            .setIconStart(R.drawable.ic_back)
            .setIconStartAction { onBackPressed() }
            .setIconEnd(R.drawable.ic_save)
            .setIconEndAction { startCommit() }

        iv_avatar.onClick { startSingleImageSelector(REQUEST_AVATAR, true) }
        // Gender is only displayed here; none of the pending fields or update arguments carry it.
        iv_gender.setImageResource(if (mAccount?.gender == Const.INNER_FEMALE) R.drawable.ic_female else R.drawable.ic_male)

        // Labels use the account's formatted getters, while the pending fields hold raw numbers or
        // strings.
        mi_nick.value = mAccount?.getNick(this)
        mi_age.value = mAccount?.getAge(this)
        mi_height.value = mAccount?.getHeight(this)
        mi_weight.value = mAccount?.getWeight(this)
        mi_constellation.value = mAccount?.getConstellation(this)
        mi_income.value = mAccount?.getIncome(this)

        mi_nick.onClick {
            startActivityForResult<SingleEditorActivity>(
                    REQUEST_NICK,
                    "title" to R.string.text_nickname,
                    "hint" to R.string.hint_nickname,
                    "data" to mi_nick.value
            )
        }

        mi_height.onClick { launchMultiPicker() }
        mi_age.onClick { launchSinglePicker(MODE_AGE, mi_age.value) }
        mi_weight.onClick { launchSinglePicker(MODE_WEIGHT, mi_weight.value) }
        mi_constellation.onClick { launchSinglePicker(MODE_CONSTELLATION, mi_constellation.value) }
        mi_income.onClick { launchSinglePicker(MODE_INCOME, mi_income.value) }

        // Must be created here before startCommit or onError use the lateinit field; it is not
        // cancelable, so the save chain cannot be dismissed halfway.
        progress = ProgressDialog(this).apply {
            setMessage(getString(R.string.hint_updating_account))
            setCancelable(false)
        }
    }

    override fun onImageSelectResult(requestCode: Int, paths: ArrayList<String>) {
        super.onImageSelectResult(requestCode, paths)
        // Uses only the first returned path; the new avatar is shown locally and only uploaded
        // once the user saves.
        iv_avatar.setLocalImage(paths[0])
        mAvatarPath = paths[0]
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor, or one that returns an empty nickname, leaves both the label and
        // mNick unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_NICK) {
                val result = data?.getStringExtra("data")
                if (!result.isNullOrEmpty()) {
                    mi_nick.value = result
                    mNick = result
                }
            }
        }
    }

    override fun onError(error: Throwable) {
        // Dismissing on any stage's failure lets the user retry, and the pending values are kept
        // for the next attempt.
        progress.dismiss()
        error.message?.let { toast(it) }
    }

    override fun onCompressSuccess(file: File) {
        presenter?.doUpload(file)
    }

    /**
     * The avatar has already gone through its own upload by now, so the update carries only the
     * text and number fields.
     */
    override fun onUploadSuccess() {
        presenter?.doUpdate(mNick, mAge, mHeight, mFoot, mInch, mWeight, mConstellation, mIncome)
    }

    override fun onUpdateSuccess() {
        presenter?.doRefresh()
    }

    override fun onRefreshSuccess(account: Account) {
        // The refreshed account is not read here; the screen simply closes.
        progress.dismiss()
        finish()
    }

    /**
     * Mode selects the title and option list; a mode outside the four constants keeps the
     * placeholder title and an empty list.
     */
    private fun launchSinglePicker(mode: Int, selected: String?) {
        var title = R.string.app_placeholder
        var data = listOf<String>()

        if (mode == MODE_AGE) {
            title = R.string.title_picker_age
            data = resources.getStringArray(R.array.profile_age).toList()
        } else if (mode == MODE_WEIGHT) {
            title = R.string.title_picker_weight
            data = resources.getStringArray(R.array.profile_weight).toList()
        } else if (mode == MODE_CONSTELLATION) {
            title = R.string.title_picker_constellation
            // skip the first entry of filter_constellation
            data = resources.getStringArray(R.array.filter_constellation).asList().subList(1, 13).toList()
        } else if (mode == MODE_INCOME) {
            title = R.string.title_picker_income
            data = resources.getStringArray(R.array.profile_income).toList()
        }

        val picker = SinglePickerView.newInstance(title, data, selected)

        picker.setOnPickListener(object : SinglePickerView.OnSinglePickListener {
            override fun onPick(data: String) {
                if (mode == MODE_AGE) {
                    mi_age.value = data
                    // Age options must parse as integers, or toInt throws.
                    mAge = data.toInt()
                } else if (mode == MODE_WEIGHT) {
                    mi_weight.value = data
                    // Weight is stored as a 1-based position: the first option gives 1, the third
                    // gives 3.
                    mWeight = resources.getStringArray(R.array.profile_weight).indexOf(data) + 1
                } else if (mode == MODE_CONSTELLATION) {
                    mi_constellation.value = data
                    // The index is taken in the full array, skipped entry included, so the first
                    // option shown maps to 1, not 0.
                    mConstellation = resources.getStringArray(R.array.filter_constellation).indexOf(data)
                } else if (mode == MODE_INCOME) {
                    mi_income.value = data
                    // Income is kept as the displayed string itself, not as an index.
                    mIncome = data
                }
            }
        })
        picker.show(supportFragmentManager, null)
    }

    private fun launchMultiPicker() {
        val title = R.string.title_picker_height
        val data1 = resources.getStringArray(R.array.profile_foot).asList()
        val data2 = resources.getStringArray(R.array.profile_inch).asList()
        // The current label, such as "5’10”", is passed as the preselected value.
        val selected = mi_height.value

        val picker = MultiPickerView.newInstance(title, data1, data2, selected)

        picker.setOnPickListener(object : MultiPickerView.OnMultiPickListener {
            override fun onPick(data1: String, data2: String) {
                mi_height.value = data1 + data2
                // strip the foot and inch marks before parsing
                mFoot = data1.replace("’", "").toInt()
                mInch = data2.replace("”", "").toInt()
                // Height is derived from the feet and inches just parsed, and all three are kept
                // in step for the update.
                mHeight = toMetricUnit(mFoot!!, mInch!!)
            }
        })
        picker.show(supportFragmentManager, null)
    }

    private fun startCommit() {
        // With no new avatar this goes straight to doUpdate; otherwise compression starts the
        // chain and onCompressSuccess and onUploadSuccess carry it on to the update.
        if (mAvatarPath == null) {
            presenter?.doUpdate(mNick, mAge, mHeight, mFoot, mInch, mWeight, mConstellation, mIncome)
        } else {
            presenter?.doCompress(this, mAvatarPath!!)
        }
        progress.show()
    }
}
