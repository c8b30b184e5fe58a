/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent. It opens at the
 * given page and titles each page with its index and the total. When the shown account is the
 * signed-in one, it also fetches the matching Image records and offers deletion. A delete goes
 * through the presenter, then an account refresh, and only after that removes the page locally.
 */
package com.elrimex.hookup.ui.profile.explorer

import android.app.ProgressDialog
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.github.chrisbanes.photoview.PhotoView
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Image
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.internal.AccountManager
import kotlinx.android.synthetic.main.activity_profile_explorer.*

class ExplorerActivity : BaseActivity<ExplorerContract.View, ExplorerPresenter>(),
    ExplorerContract.View {

    // Created only when the viewer owns the account; fetch, delete and refresh all dismiss this
    // same dialog.
    private lateinit var progress: ProgressDialog

    private var mPosition = 0
    // Image URLs shown by the pager; kept index-aligned with mImages, which onRefreshSuccess
    // relies on when it removes the same position from both.
    private var mData = ArrayList<String>()
    // Server records used only for their ids when deleting; empty until onFetchSuccess, so a
    // delete before the fetch reports a loading failure instead.
    private var mImages = ArrayList<Image>()
    // Compared with the signed-in account's id to decide whether owner features appear; defaults
    // to 0 when the extra is missing.
    private var mAccountId = 0L

    override fun bindLayout() = R.layout.activity_profile_explorer

    override fun bindPresenter() = ExplorerPresenter()

    override fun onViewInit() {
        mData = intent.getStringArrayListExtra("data")
        mPosition = intent.getIntExtra("position", 0)
        mAccountId = intent.getLongExtra("id", 0)
        // The title takes a one-based index, e.g. position 0 of 5 URLs gives the arguments 1 and
        // 5.
        ab_action
            .setTransparent(true)
            .setTitle(getString(R.string.title_explorer, mPosition + 1, mData.size))
            .setIconStart(R.drawable.ic_back)
            .setIconStartAction { onBackPressed() }
        // The delete action reads mPosition when tapped, so it targets the page last reported as
        // selected.
        if (mAccountId == AccountManager.get()!!.id) {
            ab_action
                .setIconEnd(R.drawable.ic_delete)
                .setIconEndAction { startDeleteAlert(mPosition) }
        }
        // currentItem is set after the adapter so the starting page exists when the pager moves to
        // it.
        vp_pager.adapter = ItemAdapter()
        vp_pager.currentItem = mPosition
        vp_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps mPosition and the title in step with swipes.
            override fun onPageSelected(position: Int) {
                mPosition = position
                ab_action.setTitle(getString(R.string.title_explorer, mPosition + 1, mData.size))
            }

        })
        if (mAccountId == AccountManager.get()!!.id) {
            progress = ProgressDialog(this)
            progress.setCancelable(false)
            progress.setMessage(getString(R.string.text_loading))
            progress.show()
            // The type extra defaults to Const.INNER_IMAGE_TYPE_NORMAL; the fetched list supplies
            // the ids that deletion needs.
            presenter?.doFetch(intent.getIntExtra("type", Const.INNER_IMAGE_TYPE_NORMAL))
        }
    }

    // Shared failure path for fetch, delete and refresh; the toast is skipped when the error has
    // no message.
    override fun onError(error: Throwable) {
        progress.dismiss()
        if (error.message != null) {
            Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFetchSuccess(images: ArrayList<Image>) {
        progress.dismiss()
        mImages = images
    }

    // A successful delete only triggers an account refresh; the local lists change after that
    // refresh succeeds.
    override fun onDeleteSuccess(position: Int) {
        presenter?.doRefresh(position)
    }

    // Removes the same index from both lists, then rebuilds the pages; when nothing remains, the
    // screen closes instead of showing an empty pager.
    override fun onRefreshSuccess(account: Account, position: Int) {
        mData.removeAt(position)
        mImages.removeAt(position)
        mPosition = vp_pager.currentItem
        vp_pager.adapter.notifyDataSetChanged()
        progress.dismiss()
        if (mData.isNotEmpty() && mImages.isNotEmpty()) {
            ab_action.setTitle(getString(R.string.title_explorer, mPosition + 1, mData.size))
        } else {
            onBackPressed()
        }
    }

    private fun startDeleteAlert(position: Int) {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(R.string.hint_delete)
        dialog.setPositiveButton(R.string.button_yes) { _, _ -> doDelete(position) }
        dialog.setNegativeButton(R.string.button_no) { _, _ -> }
        dialog.show()
    }

    // mImages[position] assumes the fetched records line up with the URLs at each page.
    private fun doDelete(position: Int) {
        if (mImages.isNotEmpty()) {
            presenter?.doDelete(mImages[position].id, position)
            progress.setMessage(getString(R.string.text_deleting))
            progress.show()
        } else {
            onError(Throwable(getString(R.string.text_loading_failed)))
        }
    }

    // Builds pages on demand from the activity's current mData, so removals appear after
    // notifyDataSetChanged.
    private inner class ItemAdapter : PagerAdapter() {
        override fun getCount() = mData.size

        override fun isViewFromObject(view: View?, obj: Any?): Boolean {
            return view == obj
        }

        // Forces every page to be rebuilt after notifyDataSetChanged
        override fun getItemPosition(obj: Any?) = PagerAdapter.POSITION_NONE

        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            // PhotoView gives each page zoom and pan, with a placeholder shown while the remote
            // image loads.
            val child = PhotoView(container?.context)
            child.setRemoteImage(mData[position], R.drawable.ic_holder_image, false, false)
            container?.addView(child)
            return child
        }

        override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
            container?.removeView(obj as View)
        }
    }
}
