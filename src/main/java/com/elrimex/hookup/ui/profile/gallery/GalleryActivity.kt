/*
 * Shows the current account's normal or private images, chosen by the "data" intent extra, in a
 * two-column staggered grid, and lets the user add more up to a cap of 20. The upload icon opens a
 * multi-image picker limited to the free slots. The picked paths then run through the presenter as
 * compress, upload and refresh, and each success callback starts the next step. A non-cancelable
 * progress dialog covers that chain and is closed by onError or onRefreshSuccess. The list is
 * rebuilt from AccountManager on init, after a refresh and whenever a RefreshEvent arrives on the
 * EventBus.
 */
package com.elrimex.hookup.ui.profile.gallery

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.event.RefreshEvent
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.ext.startMultiImageSelector
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.view.ActionBar
import com.elrimex.hookup.view.EmptyView
import com.elrimex.hookup.ui.profile.explorer.ExplorerActivity

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 画廊界面
 */
class GalleryActivity : BaseActivity<GalleryContract.View, GalleryPresenter>(), GalleryContract.View {
    /**
     * Request code handed to startMultiImageSelector when the upload icon is tapped.
     */
    private val REQUEST_GALLERY = 3001

    private lateinit var progress: ProgressDialog
    /**
     * Paths from the last pick, handed back to the selector on the next open and reset to an empty
     * list once the chain ends in a refresh.
     */
    private var mSelected = ArrayList<String>()
    private var mPaths: List<String>? = emptyList()
    /**
     * Free slots out of 20, recomputed each time mPaths is reloaded: with 7 images it is 13, and
     * at 0 the upload icon only shows a toast.
     */
    private var mMax = 20
    /**
     * Picks which AccountManager list is shown and which type is sent to doUpload: normal uses
     * images, and any other value uses privateImages.
     */
    private var mCurrentMode = Const.INNER_IMAGE_TYPE_NORMAL
    private val mAdapter = ItemAdapter(R.layout.activity_profile_gallery_item)

    override fun bindLayout(): Int {
        return R.layout.activity_profile_gallery
    }

    override fun bindPresenter(): GalleryPresenter {
        return GalleryPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册事件
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销事件
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads the grid for the current mode whenever a RefreshEvent is posted, using the same slot
     * calculation as onViewInit.
     */
    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        mPaths = if (mCurrentMode == Const.INNER_IMAGE_TYPE_NORMAL) {
            AccountManager.get()?.images
        } else {
            AccountManager.get()?.privateImages
        }
        mMax = 20 - mPaths!!.size
        mAdapter.setNewData(mPaths)
    }

    override fun onViewInit() {
        progress = ProgressDialog(this)
        progress.setMessage(getString(R.string.hint_uploading))
        progress.setCancelable(false)
        // The mode must be read before the list, empty view and title below, since each of them
        // branches on it.
        mCurrentMode = intent.getIntExtra("data", Const.INNER_IMAGE_TYPE_NORMAL)
        mPaths = if (mCurrentMode == Const.INNER_IMAGE_TYPE_NORMAL) {
            AccountManager.get()?.images
        } else {
            AccountManager.get()?.privateImages
        }
        mMax = 20 - mPaths!!.size
        mAdapter.setEmptyView(EmptyView(this)
                .setImage(R.drawable.ui_empty_image)
                .setText(if (mCurrentMode == Const.INNER_IMAGE_TYPE_NORMAL)
                    R.string.text_no_image_normal
                else
                    R.string.text_no_image_private
                ))
        find<ActionBar>(R.id.ab_action)
                .setTitle(if (mCurrentMode == Const.INNER_IMAGE_TYPE_NORMAL)
                    R.string.text_image_normal
                else
                    R.string.text_image_private
                )
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction(View.OnClickListener { onBackPressed() })
                .setIconEnd(R.drawable.ic_upload)
                .setIconEndAction(View.OnClickListener {
                    if (mMax == 0) {
                        toast(R.string.text_image_full)
                        return@OnClickListener
                    }
                    startMultiImageSelector(REQUEST_GALLERY, mMax, mSelected)
                })
        find<RecyclerView>(R.id.rv_list).adapter = mAdapter
        find<RecyclerView>(R.id.rv_list).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter.setNewData(mPaths)
    }

    /**
     * Starts the upload chain: keeps the pick, shows the dialog and hands the paths to the
     * presenter for compression.
     */
    override fun onImageSelectResult(requestCode: Int, paths: ArrayList<String>) {
        super.onImageSelectResult(requestCode, paths)
        this.mSelected = paths
        progress.show()
        presenter?.doCompress(this, paths)
    }

    /**
     * A failure at any step of the chain lands here, so the dialog is closed and the message, if
     * there is one, is shown.
     */
    override fun onError(error: Throwable) {
        progress.dismiss()
        error.message?.let { toast(it) }
    }

    override fun onCompressSuccess(files: List<File>) {
        presenter?.doUpload(mCurrentMode, files)
    }

    override fun onUploadSuccess() {
        presenter?.doRefresh()
    }

    /**
     * Last step of the chain: clears the pick, reloads the list for the current mode from
     * AccountManager, recomputes the free slots and then closes the dialog.
     */
    override fun onRefreshSuccess(account: Account) {
        mSelected = ArrayList()
        this.mPaths = if (mCurrentMode == Const.INNER_IMAGE_TYPE_NORMAL) {
            AccountManager.get()?.images
        } else {
            AccountManager.get()?.privateImages
        }
        mMax = 20 - mPaths!!.size
        mAdapter.setNewData(mPaths)
        progress.dismiss()
    }

    inner class ItemAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, path: String?) {
            helper.getView<ImageView>(R.id.iv_image)
                    .setRemoteImage(path, R.drawable.ic_holder_image)
            helper.getView<View>(R.id.iv_image)
                    .onClick {
                        // Opens the viewer with the whole adapter list, the tapped position, the
                        // account id and the current mode.
                        startActivity<ExplorerActivity>(
                                "data" to data,
                                "position" to helper.layoutPosition,
                                "id" to AccountManager.get()!!.id,
                                "type" to mCurrentMode
                        )
                    }
        }
    }
}
