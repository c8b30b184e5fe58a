/*
 * Shows one account, passed as a Serializable under "data": basic facts, contact rows, public and
 * private photo strips and an optional voice clip. Contact values and private photos depend on
 * grants read from AccountManager, and onResume re-applies both. When the account is not the
 * signed-in one, the screen adds the bottom bar, invites, a block and report menu and a visit
 * notice. Actions go to the presenter, whose callbacks toast the result, hide a used invite or
 * finish after a block; doExit is called in onDestroy.
 */
package com.elrimex.hookup.ui.home.detail

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.canRe
import com.elrimex.hookup.ext.canUp
import com.elrimex.hookup.ext.getAge
import com.elrimex.hookup.ext.getConstellation
import com.elrimex.hookup.ext.getFacebook
import com.elrimex.hookup.ext.getHeight
import com.elrimex.hookup.ext.getIncome
import com.elrimex.hookup.ext.getNick
import com.elrimex.hookup.ext.getOccupation
import com.elrimex.hookup.ext.getPhone
import com.elrimex.hookup.ext.getWeight
import com.elrimex.hookup.ext.getWhatsApp
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.ext.setVipBadge
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.message.chat.ChatActivity
import com.elrimex.hookup.ui.profile.MultiEditorActivity
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.elrimex.hookup.view.MenuItem

import java.io.IOException

import kotlinx.android.synthetic.main.activity_home_detail.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 用户详情: opened with an Account under "data". Another user's profile also offers hi, chat,
 * invites, block and report, and tells that user about the visit.
 */
class DetailActivity : BaseActivity<DetailContract.View, DetailPresenter>(), DetailContract.View {

    /**
     * Request code for the report editor; onActivityResult matches it before sending a report.
     */
    private val REQUEST_REPORT = 4001

    /**
     * Set first thing in onViewInit, and read by isOther, the adapters' click handlers and every
     * callback that follows.
     */
    private lateinit var mAccount: Account
    private val mNormalAdapter = NormalAdapter()
    private val mPrivateAdapter = PrivateAdapter()

    /**
     * True when the shown account is not the signed-in one.
     */
    private val isOther get() = mAccount.id != AccountManager.get()?.id

    override fun bindLayout() = R.layout.activity_home_detail

    override fun bindPresenter() = DetailPresenter()

    override fun onViewInit() {
        // The extra is required: a null fails this cast to the non-null Account.
        mAccount = intent.getSerializableExtra("data") as Account
        presenter?.doInit()

        ab_action.setTitle(mAccount.getNick(this))
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction { onBackPressed() }

        // 基本资料
        iv_avatar.setRemoteImage(mAccount.avatar, R.drawable.ic_holder_avatar)
        tv_nick.text = mAccount.getNick(this)
        // The format string takes three values in this order: age, height, weight.
        tv_user_info.text = getString(R.string.hint_user_info, mAccount.getAge(this),
                mAccount.getHeight(this), mAccount.getWeight(this))
        tv_distance.text = mAccount.distance
        tv_signature.text = mAccount.signature
        iv_level.setVipBadge(mAccount.vipType)
        mi_constellation.row(R.string.text_browse_constellation).setValue(mAccount.getConstellation(this))
        mi_income.row(R.string.text_browse_income).setValue(mAccount.getIncome(this))
        mi_occupation.row(R.string.text_browse_occupation).setValue(mAccount.getOccupation(this))

        // 联系方式: a tap on a locked one leads to the purchase screen
        mi_phone.row(R.string.text_phone)
        mi_facebook.row(R.string.text_facebook)
        mi_whats_app.row(R.string.text_whats_app)
        // The click only redirects while contacts are locked; once the grant is held, a tap does
        // nothing more.
        listOf(mi_phone, mi_facebook, mi_whats_app).forEach {
            it.onClick {
                if (!AccountManager.isContactGranted()) {
                    startActivity<PurchaseActivity>("event" to Const.FROM_VIEW_PURCHASE)
                }
            }
        }

        // 照片
        ll_normal.visibility = if (mAccount.images.isEmpty()) View.GONE else View.VISIBLE
        rv_normal.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_normal.adapter = mNormalAdapter
        // The account's list is handed over as it is; when it is empty, the row stays hidden by
        // the visibility set above.
        mNormalAdapter.setNewData(mAccount.images)
        ll_private.visibility = if (mAccount.privateImages.isEmpty()) View.GONE else View.VISIBLE
        rv_private.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_private.adapter = mPrivateAdapter
        mPrivateAdapter.setNewData(mAccount.privateImages)

        // 语音介绍
        if (mAccount.audio.isNotEmpty()) {
            iv_play.visibility = View.VISIBLE
            // The play icon's drawable has to be an AnimationDrawable, which
            // VoiceAnimationListener starts and later rewinds to its first frame.
            iv_play.onClick {
                try {
                    // An IOException thrown while starting playback is shown in the same way as
                    // any other error.
                    presenter?.doPlay(mAccount.audio, VoiceAnimationListener(iv_play.drawable as AnimationDrawable))
                } catch (e: IOException) {
                    onError(e)
                }
            }
        }

        // isOther compares ids. If AccountManager has no account, its id is null, which never
        // equals mAccount.id, so the profile counts as another user's.
        if (!isOther) {
            // One's own profile: nothing to greet, invite, block or report.
            ll_bottom.visibility = View.GONE
            return
        }

        // 打招呼 / 去聊天
        bt_hi.onClick {
            presenter?.doHi(this@DetailActivity, mAccount.chatId, mAccount.nick, mAccount.avatar, mAccount.vipType)
        }
        bt_chat.onClick {
            startActivity<ChatActivity>("accountid" to mAccount.chatId, "nickName" to mAccount.nick,
                    "headPic" to mAccount.avatar, "vip" to mAccount.vipType)
        }

        // 邀请: each is offered once per user
        if (mAccount.audio.isEmpty() && mAccount.chatId.canRe()) {
            // The voice invite appears only when the account has no clip and canRe allows it for
            // this chat id.
            mi_invite_voice.visibility = View.VISIBLE
            mi_invite_voice.setName(R.string.text_browse_invite_voice)
            mi_invite_voice.onClick {
                // Type 0 marks a voice invite; onInviteSuccess hides this row when 0 comes back.
                presenter?.doInvite(getString(R.string.text_browse_invite_voice_message), 0, mAccount.chatId)
            }
        }
        if (mAccount.images.isEmpty() && mAccount.chatId.canUp()) {
            mi_invite_image.visibility = View.VISIBLE
            mi_invite_image.setName(R.string.text_browse_invite_image)
            mi_invite_image.onClick {
                // Type 1 marks an image invite; onInviteSuccess hides this row when 1 comes back.
                presenter?.doInvite(getString(R.string.text_browse_invite_image_message), 1, mAccount.chatId)
            }
        }

        // 屏蔽 / 举报
        ab_action.setIconEnd(R.drawable.ic_browse_more)
                .setIconEndAction { showMenu() }

        // 访问通知
        presenter?.doVisit(this, mAccount.chatId)
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every return, so a purchase made meanwhile unlocks at once.
        val granted = AccountManager.isContactGranted()
        mi_phone.setValue(if (granted) mAccount.getPhone(this) else getString(R.string.text_vip_only))
        mi_facebook.setValue(if (granted) mAccount.getFacebook(this) else getString(R.string.text_vip_only))
        mi_whats_app.setValue(if (granted) mAccount.getWhatsApp(this) else getString(R.string.text_vip_only))
        // Rebinds the private photos so their blur matches the grant held now.
        mPrivateAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // The presenter is told to exit before super.onDestroy runs.
        presenter?.doExit()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code sends a report; cancelling the editor sends
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_REPORT) {
            // The report text comes back under "data" from the editor.
            presenter?.doReport(mAccount.id, data?.getStringExtra("data")!!)
        }
    }

    /**
     * Shared setup for the read-only rows: a value is shown and no arrow. It returns the item so
     * setValue can be chained.
     */
    private fun MenuItem.row(name: Int): MenuItem = setName(name).showValue(true).showNext(false)

    private fun showMenu() {
        AlertDialog.Builder(this)
                .setItems(arrayOf(getString(R.string.text_browse_block), getString(R.string.text_browse_report))) { _, which ->
                    when (which) {
                        // Index 0 is Block. Index 1, Report, opens an editor that does not accept
                        // empty text and returns through REQUEST_REPORT.
                        0 -> showBlockAlert()
                        else -> startActivityForResult<MultiEditorActivity>(REQUEST_REPORT,
                                "title" to R.string.title_browse_report,
                                "hint" to R.string.hint_browse_report,
                                "allow_empty" to false)
                    }
                }
                .show()
    }

    private fun showBlockAlert() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.hint_browse_block_confirm, mAccount.getNick(this)))
                .setPositiveButton(R.string.button_confirm) { dialog, _ ->
                    dialog.dismiss()
                    // Blocking is sent only after this confirmation; onBlockSuccess then closes
                    // the screen.
                    presenter?.doBlock(mAccount)
                }
                .setNegativeButton(R.string.button_cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    override fun onInviteSuccess(type: Int) {
        Toast.makeText(this, R.string.hint_browse_invite_success, Toast.LENGTH_SHORT).show()
        when (type) {
            // Any other type leaves both invite rows as they are.
            0 -> mi_invite_voice.visibility = View.GONE
            1 -> mi_invite_image.visibility = View.GONE
        }
    }

    override fun onHiSuccess(nick: String) {
        Toast.makeText(this, getString(R.string.hint_hi_success, nick), Toast.LENGTH_SHORT).show()
    }

    override fun onBlockSuccess() {
        Toast.makeText(this, R.string.hint_browse_block_success, Toast.LENGTH_SHORT).show()
        // The blocked profile closes once the presenter confirms the block.
        finish()
    }

    override fun onReportSuccess() {
        Toast.makeText(this, R.string.hint_browse_report_success, Toast.LENGTH_SHORT).show()
    }

    override fun onError(error: Throwable) {
        // An error with no message shows nothing.
        error.message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    inner class NormalAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.activity_home_detail_item) {
        override fun convert(helper: BaseViewHolder, path: String?) {
            val image = helper.getView<ImageView>(R.id.iv_image)
            image.setRemoteImage(path, R.drawable.ic_holder_image)
            // Passes this adapter, the tapped holder and the account id to startNormalExplorer.
            image.onClick { startNormalExplorer(this@DetailActivity, this@NormalAdapter, helper, mAccount.id) }
        }
    }

    inner class PrivateAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.activity_home_detail_item) {
        override fun convert(helper: BaseViewHolder, path: String?) {
            val image = helper.getView<ImageView>(R.id.iv_image)
            // Blurred until the signed-in account may see private photos.
            image.setRemoteImage(path, R.drawable.ic_holder_image, blur = !AccountManager.isPrivateImageGranted())
            image.onClick {
                // The grant is read again at tap time, not only at bind time. A locked photo calls
                // startPurchase instead of opening the explorer.
                if (AccountManager.isPrivateImageGranted()) {
                    startPrivateExplorer(this@DetailActivity, this@PrivateAdapter, helper, mAccount.id)
                } else {
                    startPurchase(this@DetailActivity)
                }
            }
        }
    }
}
