/*
 * Hosts the four main tabs and the listeners that last for the whole screen. onViewInit reuses or
 * adds the tab fragments, selects the first one and seeds the unread badge. It then asks the
 * presenter to refresh the account and generate suggested users, and handles any notification
 * action in the launching intent; later intents come through onNewIntent. A cover that swallows
 * touches stays up until onRefreshSuccess or onError hides it. EventBus events switch tabs, open
 * the visitor list, sign out and update the badge, and the subscription runs from onCreate to
 * onDestroy.
 */
package com.elrimex.hookup.ui.entry.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.hyphenate.chat.EMClient
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Conversation
import com.elrimex.hookup.event.HintEvent
import com.elrimex.hookup.event.SignoutEvent
import com.elrimex.hookup.event.UnreadEvent
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.entry.edit.EditActivity
import com.elrimex.hookup.ui.entry.signup.SignupActivity
import com.elrimex.hookup.ui.home.detail.DetailActivity
import com.elrimex.hookup.ui.home.main.HomeFragment
import com.elrimex.hookup.ui.like.LikeFragment
import com.elrimex.hookup.ui.message.chat.ChatActivity
import com.elrimex.hookup.ui.message.main.MessageFragment
import com.elrimex.hookup.ui.message.visitor.VisitorActivity
import com.elrimex.hookup.ui.profile.main.ProfileFragment
import com.elrimex.hookup.view.UserView
import kotlinx.android.synthetic.main.activity_entry_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.util.ArrayList

/**
 * The four tabs: home, like, messages and profile. All four fragments are added once and only
 * shown or hidden, so their event subscriptions last as long as this screen.
 */
class MainActivity : BaseActivity<MainContract.View, MainPresenter>(), MainContract.View {
    /**
     * Index of the message tab in both mFragments and mTabs; onHintEvent passes it to select.
     */
    private val TAB_MESSAGE = 2
    private lateinit var mFragments: List<Fragment>
    /**
     * Lazy because the synthetic views exist only after the layout is set. The order matches
     * mFragments, so the same index picks a tab and its fragment.
     */
    private val mTabs by lazy { listOf(tv_tab_home, tv_tab_like, tv_tab_message, tv_tab_profile) }

    override fun bindLayout(): Int = R.layout.activity_entry_main

    override fun bindPresenter(): MainPresenter? = MainPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onViewInit() {
        // The cover stays over the tabs until the first refresh (or any call) answers; it swallows
        // every touch so nothing underneath is used with the stale account meanwhile.
        fl_cover.setOnTouchListener(MainActivityTouchListener)

        // Fragments restored by the fragment manager are reused under their tags.
        val transaction = supportFragmentManager.beginTransaction()
        // These are factories rather than instances, so a new fragment is built only when none was
        // restored under its tag "tab0" to "tab3". For example, after recreation all four are
        // found and the transaction adds nothing.
        mFragments = listOf<() -> Fragment>(
                { HomeFragment() },
                { LikeFragment.newInstance() },
                { MessageFragment() },
                { ProfileFragment.newInstance() }
        ).mapIndexed { index, create ->
            supportFragmentManager.findFragmentByTag("tab$index")
                    ?: create().also { transaction.add(R.id.fl_content, it, "tab$index") }
        }
        // Committed before select below, which opens a second transaction over the same fragments.
        transaction.commit()

        mTabs.forEachIndexed { index, tab -> tab.onClick { select(index) } }
        select(0)
        // Seeds the badge from the chat client's current count; later changes arrive as
        // UnreadEvent.
        showUnread(EMClient.getInstance().chatManager().unreadMessageCount)

        presenter?.doRefresh()
        presenter?.doGenerate()
        // An incomplete profile opens EditActivity on top, while this screen stays underneath it.
        if (!AccountManager.isComplete()) {
            startActivity<EditActivity>()
        }
        // Handles the extras of the launching intent; onNewIntent covers intents that arrive
        // later.
        doAction(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { doAction(it) }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        presenter?.doClose()
        super.onDestroy()
    }

    /**
     * The "action" extra is set by the notifications of MessageReceiver.
     */
    private fun doAction(intent: Intent) {
        // A missing or unknown action does nothing. A message notification also needs a
        // Conversation under "data"; when that is null, nothing opens.
        when (intent.getStringExtra("action")) {
            Const.APP_NOTIFICATION_CHANNEL_MESSAGE -> intent.getParcelableExtra<Conversation>("data")?.let {
                startActivity<ChatActivity>("accountid" to it.chatId, "nickName" to it.nick,
                        "headPic" to it.avatar, "vip" to it.vipType)
            }
            Const.APP_NOTIFICATION_CHANNEL_VISITOR -> startActivity<VisitorActivity>()
        }
    }

    /**
     * Shows the fragment at index and hides the other three in one transaction, then marks only
     * the matching tab as selected. For example, select(2) shows MessageFragment and highlights
     * tv_tab_message.
     */
    private fun select(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        mFragments.forEachIndexed { i, fragment ->
            if (i == index) transaction.show(fragment) else transaction.hide(fragment)
        }
        transaction.commit()
        mTabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }

    override fun onRefreshSuccess(account: Account) {
        // Only hides the cover; the refreshed account is not used here.
        fl_cover.visibility = View.GONE
    }

    override fun onGenerateSuccess(accounts: ArrayList<Account>) {
        // No suggested users means no dialog.
        if (accounts.isEmpty()) return
        val dialog = UserView.newInstance(accounts)
        dialog.listener = object : UserView.OnClickListener {
            override fun onItemClick(account: Account) {
                startActivity<DetailActivity>("data" to account)
            }

            override fun onHiClick() {
                // The hi goes to the whole suggested list passed in, not to a single tapped
                // account.
                presenter?.doHi(this@MainActivity, accounts)
                presenter?.doStartSend()
            }
        }
        dialog.show(supportFragmentManager, "user")
    }

    override fun onError(error: Throwable) {
        fl_cover.visibility = View.GONE
        // The cover is removed on any error so the screen becomes usable; an error with no message
        // shows no toast.
        error.message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    @Subscribe
    fun onHintEvent(event: HintEvent) {
        // Uses the default thread mode, so this runs on the posting thread. Hint types other than
        // these two are ignored.
        when (event.type) {
            HintEvent.Type.OPEN_MESSAGE -> select(TAB_MESSAGE)
            HintEvent.Type.OPEN_VISITOR -> startActivity<VisitorActivity>()
            else -> Unit
        }
    }

    @Subscribe
    fun onSignoutEvent(event: SignoutEvent) {
        // Opens signup and closes this screen, whose onDestroy then unregisters from the bus.
        startActivity<SignupActivity>()
        finish()
    }

    /**
     * Posted from the chat threads as well, so it is handled on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnreadEvent(event: UnreadEvent) {
        showUnread(event.count)
    }

    private fun showUnread(count: Int) {
        tv_unread.text = count.toString()
        // The text is set even for zero, but the badge is visible only when the count is positive.
        tv_unread.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
