/*
 * Lists nearby accounts page by page and lets the user narrow them with a filter panel. onViewInit
 * wires the panel and the list, then asks the presenter for a location. onLocationResult stores
 * the coordinates or clears them and queries page 1. Load-more and a confirmed filter query again
 * with the same coordinates and filter. onQueryResult replaces, appends or ends the list depending
 * on mPage, a BlockEvent removes an account, and the panel's enabled state follows the filter
 * grant on each resume.
 */
package com.elrimex.hookup.ui.home.main

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseFragment
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Filter
import com.elrimex.hookup.event.BlockEvent
import com.elrimex.hookup.ext.canHi
import com.elrimex.hookup.ext.getAge
import com.elrimex.hookup.ext.getHeight
import com.elrimex.hookup.ext.getWeight
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.ext.setVipBadge
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.message.chat.ChatActivity
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.elrimex.hookup.view.FilterView

import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

/**
 * 首页: accounts near the signed-in user, page by page, narrowed by a filter panel.
 */
class HomeFragment : BaseFragment<HomeContract.View, HomePresenter>(), HomeContract.View {

    companion object {
        fun newInstance() = HomeFragment()
    }

    private lateinit var mAdapter: ItemAdapter
    /**
     * Page number starting at 1. It is set before every query so that onQueryResult can tell a
     * first page from a later one.
     */
    private var mPage = 1
    /**
     * Null when there is no usable fix; the query is then sent without coordinates.
     */
    private var mLongitude: Double? = null
    private var mLatitude: Double? = null
    /**
     * Starts as a default Filter and is replaced only when a filter is confirmed.
     */
    private var mFilter = Filter()

    override fun bindLayout() = R.layout.fragment_home

    override fun bindPresenter() = HomePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewInit() {
        ab_action.setTitle(R.string.title_browse_home)
                .setIconEnd(R.drawable.ic_browse_filter)
                .setIconEndAction(View.OnClickListener {
                    // Toggles the panel, opening it with the filter currently in use.
                    if (fv_filter.visibility == View.VISIBLE) fv_filter.hide() else fv_filter.show(mFilter)
                })

        // 筛选
        fv_filter.setEnable(AccountManager.isFilterGranted())
        fv_filter.setOnTouchListener(ConsumeTouchListener)
        // A denied filter leads to purchase, tagged with the value the panel reports.
        fv_filter.setOnDeniedListener { from -> startActivity<PurchaseActivity>("event" to from) }
        fv_filter.setOnClickListener(object : FilterView.OnClickListener {
            override fun onCancelClick() {
                fv_filter.hide()
            }

            override fun onConfirmClick(filter: Filter) {
                mFilter = filter
                fv_filter.hide()
                // Back to page 1 so the filtered result replaces the list instead of being
                // appended.
                mPage = 1
                presenter?.doQuery(mPage, mLongitude, mLatitude, mFilter, mAdapter.data)
            }
        })

        // 列表
        mAdapter = ItemAdapter(this)
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = mAdapter
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Raised before the query so onQueryResult sees a page above 1 and appends or ends.
            mPage++
            presenter?.doQuery(mPage, mLongitude, mLatitude, mFilter, mAdapter.data)
        }, rv_list)

        // context!! relies on the fragment being attached, as it is while its view is being set
        // up.
        presenter?.doLocation(context!!)
    }

    override fun onResume() {
        super.onResume()
        // The VIP level may have changed on the purchase screen.
        fv_filter.setEnable(AccountManager.isFilterGranted())
    }

    @Subscribe
    fun onBlockEvent(event: BlockEvent) {
        // A blocked account leaves the list at once.
        mAdapter.data.remove(event.account)
        mAdapter.notifyDataSetChanged()
    }

    override fun onLocationResult(location: AMapLocation?) {
        // Without a usable fix the query still runs, just without coordinates.
        if (location != null && location.errorCode == 0) {
            mLongitude = location.longitude
            mLatitude = location.latitude
        } else {
            mLongitude = null
            mLatitude = null
        }
        mPage = 1
        presenter?.doQuery(mPage, mLongitude, mLatitude, mFilter, mAdapter.data)
    }

    override fun onQueryResult(accounts: List<Account>) {
        // Page 1 replaces the list; an empty later page means there is nothing more to load.
        when {
            // A copy is handed over, so later addData and remove work on the adapter's own list.
            mPage == 1 -> mAdapter.setNewData(ArrayList(accounts))
            // For example, page 3 returning nothing ends loading, while page 3 returning ten
            // accounts appends them and allows another load.
            accounts.isEmpty() -> mAdapter.loadMoreEnd()
            else -> {
                mAdapter.addData(accounts)
                mAdapter.loadMoreComplete()
            }
        }
    }

    override fun onHiSuccess(nick: String) {
        Toast.makeText(activity, getString(R.string.hint_hi_success, nick), Toast.LENGTH_SHORT).show()
    }

    override fun onError(error: Throwable) {
        error.message?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * 开始聊天
     */
    fun launchChat(account: Account) {
        // Passes the four extras that ChatActivity reads: chat id, nick, avatar and VIP type.
        startActivity<ChatActivity>("accountid" to account.chatId, "nickName" to account.nick,
                "headPic" to account.avatar, "vip" to account.vipType)
    }

    /**
     * Holds the fragment for the row actions built in convert.
     */
    class ItemAdapter(val fragment: HomeFragment) : BaseQuickAdapter<Account, BaseViewHolder>(R.layout.fragment_home_item, ArrayList()) {
        override fun convert(helper: BaseViewHolder, account: Account) {
            //头像
            helper.getView<ImageView>(R.id.iv_head).setRemoteImage(account.avatar, R.drawable.ic_holder_avatar)

            //昵称
            helper.getView<TextView>(R.id.tv_nick).text = account.nick

            //信息
            val context = helper.itemView.context
            helper.getView<TextView>(R.id.tv_user_info).text = context.getString(R.string.hint_user_info,
                    account.getAge(context), account.getHeight(context), account.getWeight(context))

            //距离
            helper.getView<TextView>(R.id.tv_distance).text = account.distance

            //徽章
            helper.getView<RoundedImageView>(R.id.iv_level).setVipBadge(account.vipType)

            //打招呼: the animated drawable only while a hi is still allowed, as SayHiAction expects
            val ivHi = helper.getView<ImageView>(R.id.iv_hi)
            // canHi on the chat id decides between the animated icon and the static one.
            ivHi.setImageResource(if (account.chatId.canHi()) R.drawable.ui_hi_anim else R.drawable.ui_hi_24)
            ivHi.onClick { SayHiAction(this, account, ivHi).run() }

            //去聊天
            helper.getView<View>(R.id.tv_chat).onClick { LaunchChatAction(this, account).run() }

            //点击跳转
            helper.getView<View>(R.id.ll_root).onClick { OpenDetailAction(this, account).run() }
        }
    }
}
