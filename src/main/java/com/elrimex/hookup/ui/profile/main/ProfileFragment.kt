/*
 * Shows the stored account on a profile screen and opens other screens from its rows. The account
 * comes from AccountManager and fills the views when the view is built. It is read again whenever
 * a RefreshEvent arrives on the default EventBus, which the fragment joins in onCreate and leaves
 * in onDestroy. Picking a new avatar starts a chain of presenter calls: the chosen image is
 * compressed, then uploaded, and a successful upload asks for a refresh.
 */
package com.elrimex.hookup.ui.profile.main

import android.os.Bundle
import android.widget.Toast

import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseFragment
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.event.RefreshEvent
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.ext.setVipBadge
import com.elrimex.hookup.ext.startSingleImageSelector
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.home.detail.DetailActivity
import com.elrimex.hookup.ui.profile.edit.EditActivity
import com.elrimex.hookup.ui.profile.gallery.GalleryActivity
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.elrimex.hookup.ui.profile.settings.SettingsActivity

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_profile.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class ProfileFragment : BaseFragment<ProfileContract.View, ProfilePresenter>(), ProfileContract.View {

    companion object {
        fun newInstance() = ProfileFragment()
    }

    /**
     * Request code handed to the single-image selector when the avatar is tapped.
     */
    private val REQUEST_AVATAR = 2002

    /**
     * Read once when the fragment is created and replaced only in onRefreshEvent; it is null when
     * no account is stored.
     */
    private var mAccount: Account? = AccountManager.get()

    override fun bindLayout() = R.layout.fragment_profile

    override fun bindPresenter() = ProfilePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewInit() {
        // With a null account nothing is filled, so the layout's default texts stay visible.
        mAccount?.let { loadAccount(it) }

        // 选择头像
        iv_avatar.onClick { startSingleImageSelector(REQUEST_AVATAR, true) }

        // 资料/详情
        rl_basic.onClick { mAccount?.let { startActivity<DetailActivity>("data" to it) } }

        // 我的相册
        mi_image_normal.onClick { startActivity<GalleryActivity>("data" to Const.INNER_IMAGE_TYPE_NORMAL) }

        // 我的私照
        mi_image_private.onClick { startActivity<GalleryActivity>("data" to Const.INNER_IMAGE_TYPE_PRIVATE) }

        // 购买会员
        ll_join.onClick { startActivity<PurchaseActivity>("event" to "FROM_VIEW_PURCHASE") }

        // 编辑资料
        mi_profile.onClick { startActivity<EditActivity>() }

        // 设置中心
        mi_settings.onClick { startActivity<SettingsActivity>() }
    }

    /**
     * The two gallery rows show the sizes of the public and private image lists as their values,
     * for example "3" for three images.
     */
    private fun loadAccount(account: Account) {
        iv_avatar.setRemoteImage(account.avatar, R.drawable.ic_holder_avatar)

        tv_name.text = account.nick
        tv_id.text = getString(R.string.hint_user_id, account.userId)
        tv_signature.text = account.signature

        mi_image_normal.setValue(account.images.size.toString())
        mi_image_private.setValue(account.privateImages.size.toString())

        iv_level.setVipBadge(account.vipType)
    }

    override fun onImageSelectResult(requestCode: Int, paths: ArrayList<String>) {
        super.onImageSelectResult(requestCode, paths)
        // Only the first selected path is compressed.
        presenter?.doCompress(context, paths[0])
    }

    /**
     * Re-reads the account instead of taking data from the event, so the latest stored state
     * reaches the views.
     */
    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        mAccount = AccountManager.get()
        mAccount?.let { loadAccount(it) }
    }

    override fun onError(error: Throwable) {
        // Errors without a message show nothing.
        error.message?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onCompressSuccess(file: File) {
        // Second step of the avatar chain: upload the compressed file.
        presenter?.doUpload(file)
    }

    override fun onUploadSuccess() {
        // Last step: ask the presenter to refresh after the upload succeeds.
        presenter?.doRefresh()
    }
}
