/*
 * Runs the profile-editing screen. It copies the stored account into pending fields, shows each
 * field's formatted value in a row, and opens a text editor, picker or record dialog when a row is
 * tapped. Each result updates both the row text and its pending field. Saving sends every pending
 * field to the presenter. The success callbacks chain into a refresh that closes the screen, and a
 * non-cancelable progress dialog stays up until that refresh or an error arrives.
 */
package com.elrimex.hookup.ui.profile.edit

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.getAge
import com.elrimex.hookup.ext.getConstellation
import com.elrimex.hookup.ext.getFacebook
import com.elrimex.hookup.ext.getHeight
import com.elrimex.hookup.ext.getIncome
import com.elrimex.hookup.ext.getNick
import com.elrimex.hookup.ext.getOccupation
import com.elrimex.hookup.ext.getOther
import com.elrimex.hookup.ext.getPhone
import com.elrimex.hookup.ext.getWeight
import com.elrimex.hookup.ext.getWhatsApp
import com.elrimex.hookup.ext.toMetricUnit
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.profile.MultiEditorActivity
import com.elrimex.hookup.ui.profile.SingleEditorActivity
import com.elrimex.hookup.view.MultiPickerView
import com.elrimex.hookup.view.RecordDialog
import com.elrimex.hookup.view.SinglePickerView
import java.io.IOException
import kotlinx.android.synthetic.main.activity_profile_edit.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class EditActivity : BaseActivity<EditContract.View, EditPresenter>(), EditContract.View,
        RecordDialog.OnRecordListener {

    /**
     * These codes tell onActivityResult which text editor returned. They also serve as the mode
     * argument of launchSinglePicker, whose results come back through listeners instead of
     * onActivityResult.
     */
    private val REQUEST_SIGNATURE = 8001
    private val REQUEST_NICK = 8002
    private val REQUEST_AGE = 8003
    private val REQUEST_HEIGHT = 8004
    private val REQUEST_WEIGHT = 8005
    private val REQUEST_CONSTELLATION = 8006
    private val REQUEST_INCOME = 8007
    private val REQUEST_OCCUPATION = 8008
    private val REQUEST_PHONE = 8009
    private val REQUEST_FACEBOOK = 8010
    private val REQUEST_WHATS_APP = 8011
    private val REQUEST_OTHER = 8012

    /**
     * The !! makes construction throw if AccountManager has no account, so this screen assumes an
     * account was already loaded.
     */
    private val mAccount = AccountManager.get()!!

    /**
     * Pending values start from the stored account, so rows the user never touches are sent back
     * unchanged by startCommit. Each editor or picker overwrites only its own field.
     */
    private var mSignature: String? = mAccount.signature
    private var mNick: String? = mAccount.nick
    private var mAge: Int? = mAccount.age
    private var mHeight: Int? = mAccount.height
    private var mFoot: Int? = mAccount.foot
    private var mInch: Int? = mAccount.inch
    private var mWeight: Int? = mAccount.weight
    private var mConstellation: Int? = mAccount.constellation
    private var mIncome: String? = mAccount.income
    private var mOccupation: Int? = mAccount.occupation
    private var mPhone: String? = mAccount.phone
    private var mFacebook: String? = mAccount.facebook
    private var mWhatsApp: String? = mAccount.whatsApp
    private var mOther: String? = mAccount.other

    private lateinit var progress: ProgressDialog

    override fun bindLayout(): Int {
        return R.layout.activity_profile_edit
    }

    override fun bindPresenter(): EditPresenter {
        return EditPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter's exit hook runs after the platform teardown, every time the screen is
        // destroyed.
        presenter?.doExit()
    }

    override fun onViewInit() {
        ab_action
                .setTitle(R.string.title_edit_profile)
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction { onBackPressed() }
                .setIconEnd(R.drawable.ic_save)
                .setIconEndAction { startCommit() }

        // An empty signature shows the unfilled placeholder text instead of a blank row.
        mi_signature.value = if (mAccount.signature.isEmpty())
            getString(R.string.text_unfilled) else mAccount.signature
        // Rows show text from the formatting extensions, while the pending fields keep the raw
        // values the presenter receives.
        mi_nick.value = mAccount.getNick(this)
        mi_age.value = mAccount.getAge(this)
        mi_height.value = mAccount.getHeight(this)
        mi_weight.value = mAccount.getWeight(this)
        mi_constellation.value = mAccount.getConstellation(this)
        mi_income.value = mAccount.getIncome(this)
        mi_occupation.value = mAccount.getOccupation(this)
        mi_phone.value = mAccount.getPhone(this)
        mi_facebook.value = mAccount.getFacebook(this)
        mi_whats_app.value = mAccount.getWhatsApp(this)
        mi_other.value = mAccount.getOther(this)

        mi_signature.onClick {
            // The editor gets the row's current text under "data", and onActivityResult reads the
            // edited text back under the same key.
            startActivityForResult<MultiEditorActivity>(REQUEST_SIGNATURE,
                    "title" to R.string.text_signature,
                    "hint" to R.string.hint_signature,
                    "data" to mi_signature.value)
        }

        mi_record.onClick {
            launchRecordView()
        }

        mi_nick.onClick {
            startActivityForResult<SingleEditorActivity>(REQUEST_NICK,
                    "title" to R.string.text_nickname,
                    "hint" to R.string.hint_nickname,
                    "data" to mi_nick.value)
        }

        mi_age.onClick {
            // Pickers receive the displayed text as the preselected entry, so it must match one of
            // the picker's option strings.
            launchSinglePicker(REQUEST_AGE, mi_age.value)
        }

        mi_height.onClick {
            // Height uses a two-column picker for feet and inches instead of a single list.
            launchMultiPicker()
        }

        mi_weight.onClick {
            launchSinglePicker(REQUEST_WEIGHT, mi_weight.value)
        }

        mi_constellation.onClick {
            launchSinglePicker(REQUEST_CONSTELLATION, mi_constellation.value)
        }

        mi_income.onClick {
            launchSinglePicker(REQUEST_INCOME, mi_income.value)
        }

        mi_occupation.onClick {
            launchSinglePicker(REQUEST_OCCUPATION, mi_occupation.value)
        }

        mi_phone.onClick {
            startActivityForResult<SingleEditorActivity>(REQUEST_PHONE,
                    "title" to R.string.text_phone,
                    "hint" to R.string.hint_phone,
                    "data" to mi_phone.value)
        }

        mi_facebook.onClick {
            startActivityForResult<SingleEditorActivity>(REQUEST_FACEBOOK,
                    "title" to R.string.text_facebook,
                    "hint" to R.string.hint_facebook,
                    "data" to mi_facebook.value)
        }

        mi_whats_app.onClick {
            startActivityForResult<SingleEditorActivity>(REQUEST_WHATS_APP,
                    "title" to R.string.text_whats_app,
                    "hint" to R.string.hint_whats_app,
                    "data" to mi_whats_app.value)
        }

        mi_other.onClick {
            startActivityForResult<SingleEditorActivity>(REQUEST_OTHER,
                    "title" to R.string.text_other,
                    "hint" to R.string.hint_other,
                    "data" to mi_other.value)
        }

        // The dialog is created here, so it exists before any presenter callback can dismiss it.
        // Making it non-cancelable keeps the user on the screen while a save is running.
        progress = ProgressDialog(this)
        progress.setMessage(getString(R.string.hint_updating_account))
        progress.setCancelable(false)

        // Initialization is requested only after the views and the progress dialog are ready.
        presenter?.doInit(this)
    }

    /**
     * Both upload and update success lead to a refresh, and only the refresh result closes the
     * screen.
     */
    override fun onUploadSuccess() {
        presenter?.doRefresh()
    }

    override fun onUpdateSuccess() {
        presenter?.doRefresh()
    }

    override fun onRefreshSuccess(account: Account) {
        // The refreshed account passed in is not shown here, because the screen dismisses its
        // progress dialog and finishes.
        progress.dismiss()
        finish()
    }

    override fun onError(error: Throwable) {
        progress.dismiss()
        // A failure with no message only hides the progress dialog and shows no toast.
        error.message?.let { toast(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled editors are ignored. A result with no intent or no "data" extra sets both the
        // row and the field to null.
        if (resultCode == Activity.RESULT_OK) {
            val value = data?.getStringExtra("data")
            when (requestCode) {
                // also assigns the pending field and passes the same value on to the row.
                REQUEST_SIGNATURE -> mi_signature.value = value.also { mSignature = value }
                REQUEST_NICK -> mi_nick.value = value.also { mNick = value }
                REQUEST_PHONE -> mi_phone.value = value.also { mPhone = value }
                REQUEST_FACEBOOK -> mi_facebook.value = value.also { mFacebook = value }
                REQUEST_WHATS_APP -> mi_whats_app.value = value.also { mWhatsApp = value }
                REQUEST_OTHER -> mi_other.value = value.also { mOther = value }
            }
        }
    }

    /**
     * The record dialog's buttons are forwarded directly to the presenter's recording controls.
     */
    @Throws(IOException::class)
    override fun onStartClick() {
        presenter?.start()
    }

    override fun onStopClick() {
        presenter?.stop()
    }

    @Throws(IOException::class)
    override fun onPlayClick() {
        presenter?.play()
    }

    override fun onCancelClick() {
        presenter?.cancel()
    }

    /**
     * The progress dialog is shown first, recording is stopped before uploading, and success
     * continues through onUploadSuccess, then doRefresh, then finish.
     */
    override fun onConfirmClick() {
        progress.show()
        presenter?.stop()
        presenter?.doUpload()
    }

    private fun launchRecordView() {
        val dialog = RecordDialog.newInstance()
        dialog.listener = this
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Chooses the title and option list from the mode. Any unlisted mode opens a picker with a
     * placeholder title and no options.
     */
    private fun launchSinglePicker(mode: Int, selected: String?) {
        val id: Int
        val data: List<String>

        when (mode) {
            REQUEST_AGE -> {
                id = R.string.title_picker_age
                data = resources.getStringArray(R.array.profile_age).asList().toList()
            }
            REQUEST_WEIGHT -> {
                id = R.string.title_picker_weight
                data = resources.getStringArray(R.array.profile_weight).asList().toList()
            }
            REQUEST_CONSTELLATION -> {
                id = R.string.title_picker_constellation
                // Only entries 1 through 12 of the filter array are offered, so entry 0 can never
                // be picked here.
                data = resources.getStringArray(R.array.filter_constellation).asList().subList(1, 13).toList()
            }
            REQUEST_INCOME -> {
                id = R.string.title_picker_income
                data = resources.getStringArray(R.array.profile_income).asList().toList()
            }
            REQUEST_OCCUPATION -> {
                id = R.string.title_picker_occupation
                data = resources.getStringArray(R.array.profile_occupation).asList().toList()
            }
            else -> {
                id = R.string.app_placeholder
                data = emptyList()
            }
        }

        val dialog = SinglePickerView.newInstance(id, data, selected)
        dialog.setOnPickListener(object : SinglePickerView.OnSinglePickListener {
            override fun onPick(data: String) {
                when (mode) {
                    REQUEST_AGE -> {
                        mi_age.value = data
                        // Age options are parsed as numbers, and a non-numeric entry would throw
                        // NumberFormatException.
                        mAge = data.toInt()
                    }

                    REQUEST_WEIGHT -> {
                        mi_weight.value = data
                        // Weight is stored as a 1-based position, so the first option gives 0 + 1
                        // = 1. A string not found in the array gives -1 + 1 = 0.
                        mWeight = resources.getStringArray(R.array.profile_weight).indexOf(data)
                                .plus(1)
                    }

                    REQUEST_CONSTELLATION -> {
                        mi_constellation.value = data
                        // Unlike weight, the index comes from the full array without +1. Because
                        // the list shown started at array entry 1, picking the first shown option
                        // stores 1.
                        mConstellation = resources.getStringArray(R.array.filter_constellation)
                                .indexOf(data)
                    }

                    REQUEST_INCOME -> {
                        // Income keeps the chosen text itself rather than an index.
                        mi_income.value = data.also { mIncome = data }
                    }

                    REQUEST_OCCUPATION -> {
                        mi_occupation.value = data
                        // Occupation uses the same 1-based position rule as weight.
                        mOccupation = resources.getStringArray(R.array.profile_occupation)
                                .indexOf(data)
                                .plus(1)
                    }
                }
            }
        })
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Feet and inches come from two separate arrays, and the current height text is passed as the
     * initial selection.
     */
    private fun launchMultiPicker() {
        val id = R.string.title_picker_height
        val data1 = resources.getStringArray(R.array.profile_foot).asList()
        val data2 = resources.getStringArray(R.array.profile_inch).asList()
        val dialog = MultiPickerView.newInstance(id, data1, data2, mi_height.value)
        dialog.setOnPickListener(object : MultiPickerView.OnMultiPickListener {
            override fun onPick(data1: String, data2: String) {
                // The row shows both picks joined, for example "5’" and "10”" give "5’10”".
                // Removing the closing-quote marks then leaves "5" and "10" to parse as integers.
                mi_height.value = "$data1$data2"
                mFoot = data1.replace("\u2019", "").toInt()
                mInch = data2.replace("\u201d", "").toInt()
                // Both values were assigned just above, so they are non-null here. The metric
                // height is recomputed from them on every pick.
                mHeight = toMetricUnit(mFoot!!, mInch!!)
            }
        })
        dialog.show(supportFragmentManager, null)
    }

    private fun startCommit() {
        // All fields are sent, whether edited or still seeded from the account. The progress
        // dialog is shown after the request, and the outcome arrives in onUpdateSuccess or
        // onError.
        presenter?.doUpdate(mSignature, mNick, mAge, mHeight, mFoot, mInch, mWeight, mConstellation,
                mIncome, mOccupation, mPhone, mFacebook, mWhatsApp, mOther)
        progress.show()
    }

}
