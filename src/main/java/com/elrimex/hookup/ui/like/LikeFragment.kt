/*
 * Shows a swipeable card stack of accounts that the presenter loads page by page, after first
 * asking for the device location. onViewInit builds the adapter and starts locating, and
 * onLocationResult sends the first query, with or without coordinates. onQueryResult appends each
 * page to the adapter's list, and onAdapterAboutToEmpty asks for the next page before the cards
 * run out. The adapter's list is passed into every query so the presenter can drop accounts
 * already held. EventBus events update the hint view and remove blocked accounts from the stack.
 */
package com.elrimex.hookup.ui.like

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.hyphenate.chat.EMClient
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseFragment
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.event.BlockEvent
import com.elrimex.hookup.event.HintEvent
import com.elrimex.hookup.internal.VisitorManager
import com.zc.swiple.SwipeFlingView
import kotlinx.android.synthetic.main.fragment_like.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LikeFragment : BaseFragment<LikeContract.View, LikePresenter>(), LikeContract.View, SwipeFlingView.OnSwipeFlingListener {
	/**
	 * Assigned in onViewInit; the event handlers and query callbacks read it, so they depend on
	 * that call having run first.
	 */
	private lateinit var mAdapter: LikeAdapter
	/**
	 * Page number starting at 1; onAdapterAboutToEmpty raises it and onQueryResult resets it to 1.
	 */
	private var mPage = 1
	/**
	 * Stays null when no location fix was received, and later page queries reuse whatever is
	 * stored here.
	 */
	private var mLongitude: Double? = null
	private var mLatitude: Double? = null

	companion object {
		fun newInstance() = LikeFragment()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Stays registered while the view exists, paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		EventBus.getDefault().unregister(this)
	}

	@Subscribe
	fun onHintEvent(event: HintEvent) {
		when (event.type) {
			// The open and the close variant of each kind both close the matching hint.
			HintEvent.Type.CLOSE_MESSAGE, HintEvent.Type.OPEN_MESSAGE -> view!!.hv_hint.closeMessage()
			HintEvent.Type.CLOSE_VISITOR, HintEvent.Type.OPEN_VISITOR -> view!!.hv_hint.closeVisitor()
			HintEvent.Type.INCOMING_MESSAGE -> {
				val manager = EMClient.getInstance().chatManager()
				// Shows the total unread count the chat SDK reports at the moment the event
				// arrives.
				view!!.hv_hint.onNewMessage(manager.unreadMessageCount)
			}
			HintEvent.Type.INCOMING_VISITOR -> view!!.hv_hint.onNewVisitor(VisitorManager.get()[0])
			else -> Unit
		}
	}

	@Subscribe
	fun onBlockEvent(event: BlockEvent) {
		// Removal depends on Account equality, and because this list is the one passed to doQuery,
		// a removed account is no longer filtered out of later pages.
		mAdapter.data.remove(event.account)
		mAdapter.notifyDataSetChanged()
		view!!.fv_stack.selectRight()
	}

	override fun onError(error: Throwable) {
		// Errors without a message show nothing.
		error.message?.let {
			Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
		}
	}

	override fun bindLayout(): Int = R.layout.fragment_like

	override fun bindPresenter(): LikePresenter = LikePresenter()

	override fun onViewInit() {

		view!!.ab_action.setTitle(R.string.title_like)

		mAdapter = LikeAdapter(context, presenter)
		view!!.fv_stack.setAdapter(mAdapter)
		view!!.fv_stack.setOnSwipeFlingListener(this)

		// Nothing loads until the location callback fires, since the first doQuery call is made
		// only from onLocationResult.
		presenter?.doLocation(context)
	}

	override fun onLocationResult(location: AMapLocation?) {
		// An errorCode of 0 counts as a valid fix; a null or failed result still queries, just
		// without coordinates.
		if (location != null && location.errorCode == 0) {
			mLongitude = location.longitude
			mLatitude = location.latitude
			presenter?.doQuery(mPage, mLongitude, mLatitude, mAdapter.data)
		} else {
			presenter?.doQuery(mPage, null, null, mAdapter.data)
		}
	}

	override fun onQueryResult(accounts: ArrayList<Account>) {
		// An empty later page means the results ran out, so paging restarts from page 1 and the
		// stack keeps cycling. An empty page 1 has nothing to cycle through and is not asked again.
		if (accounts.isEmpty() && mPage != 1) {
			mPage = 1
			presenter?.doQuery(mPage, mLongitude, mLatitude, mAdapter.data)
		} else {
			// No duplicate check here; for pages after 1 the presenter has already removed
			// accounts held in this list.
			mAdapter.data.addAll(accounts)
			mAdapter.notifyDataSetChanged()
		}
	}

	override fun onHiSuccess(nick: String) {
		val hint = getString(R.string.hint_hi_success, nick)
		Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show()
	}

	override fun onScroll(view: View?, progress: Float) {
	}

	override fun onTopCardViewFinish() {
	}

	override fun onSuperLike(view: View?, objects: Any?, isAboveCardView: Boolean) {
	}

	override fun onStartDragCard() {
	}

	override fun onPreCardExit() {
	}

	override fun onEndDragCard() {
	}

	override fun onLeftCardExit(view: View?, objects: Any?, isAboveCardView: Boolean) {
	}

	override fun onRightCardExit(view: View?, objects: Any?, isAboveCardView: Boolean) {
	}

	override fun canLeftCardExit(): Boolean {
		return true
	}

	override fun canRightCardExit(): Boolean {
		return true
	}

	override fun onAdapterEmpty() {

	}

	/**
	 * Example: when page 3 comes back empty, onQueryResult resets mPage to 1 and queries page 1
	 * again.
	 */
	override fun onAdapterAboutToEmpty(itemsInAdapter: Int) {
		mPage++
		presenter?.doQuery(mPage, mLongitude, mLatitude, mAdapter.data)
	}
}
