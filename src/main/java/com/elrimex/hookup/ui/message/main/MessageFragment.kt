/*
 * Shows the message tab: a visitors row with a count and up to three avatars, above a list of
 * conversations that can be opened or deleted. The presenter is started in onCreate and stopped in
 * onDestroy, so it can call onVisitor and onConversation at any point in the fragment's life, even
 * with no view. Because those calls are dropped while there is no view, onViewInit fills both
 * parts from VisitorManager and ConversationManager itself. Deleting a conversation goes straight
 * through ConversationManager and then reloads the list from it.
 */
package com.elrimex.hookup.ui.message.main

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseFragment
import com.elrimex.hookup.bean.Conversation
import com.elrimex.hookup.bean.Visitor
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.ext.toTime
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.VisitorManager
import com.elrimex.hookup.ui.message.chat.ChatActivity
import com.elrimex.hookup.ui.message.visitor.VisitorActivity

import kotlinx.android.synthetic.main.fragment_message.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

/**
 * 消息: the visitors row above the conversations, newest first.
 */
class MessageFragment : BaseFragment<MessageContract.View, MessagePresenter>(), MessageContract.View {

    companion object {
        fun newInstance() = MessageFragment()
    }

    /**
     * Created with the fragment, so it outlives view rebuilds; onViewInit attaches it to each new
     * rv_list.
     */
    private val mAdapter = ItemAdapter()

    override fun bindLayout() = R.layout.fragment_message

    override fun bindPresenter() = MessagePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listens for the whole life of the tab, so the hint events are posted even before this
        // tab's view is made.
        presenter?.doInit(requireContext())
    }

    /**
     * Stops the presenter before the base teardown, pairing with doInit in onCreate.
     */
    override fun onDestroy() {
        presenter?.doExit()
        super.onDestroy()
    }

    override fun onViewInit() {
        ab_action.setTitle(R.string.title_message_main)
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = mAdapter
        ll_visitor.onClick { startActivity<VisitorActivity>() }
        // Fills both parts from the managers' current data, since updates that came while there
        // was no view were dropped by the view check in onVisitor.
        onVisitor(VisitorManager.get())
        onConversation(ConversationManager.get())
    }

    override fun onVisitor(visitors: List<Visitor>) {
        // Without a view the row is filled when the view is made.
        if (view == null) return
        // The count is the full list size, while at most three avatars are shown.
        tv_visitor.text = getString(R.string.text_message_visitor_count, visitors.size)
        val granted = AccountManager.isVisitorGranted()
        // getOrNull returns null past the end of the list, so with two visitors the third image is
        // hidden and only the first two get avatars.
        listOf(iv_visitor_1, iv_visitor_2, iv_visitor_3).forEachIndexed { index, image ->
            val visitor = visitors.getOrNull(index)
            image.visibility = if (visitor == null) View.GONE else View.VISIBLE
            // The visitor grant is passed to setRemoteImage inverted, so the avatars change when
            // the grant changes.
            visitor?.let { image.setRemoteImage(it.avatar, R.drawable.ic_holder_avatar, !granted) }
        }
    }

    override fun onConversation(conversations: List<Conversation>) {
        // Replaces the whole list rather than merging, so callers pass the complete, ordered list.
        mAdapter.setNewData(conversations)
    }

    override fun onError(error: Throwable) {
        // Errors without a message show nothing.
        error.message?.let {
            Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
        }
    }

    private fun startDeleteAlert(conversation: Conversation) {
        AlertDialog.Builder(context!!).apply {
            setMessage(R.string.hint_message_delete_conversation)
            setPositiveButton(R.string.button_yes) { _, _ ->
                ConversationManager.delete(conversation)
                // Re-reads from ConversationManager so the list matches what is stored after the
                // delete.
                onConversation(ConversationManager.get())
            }
            setNegativeButton(R.string.button_no) { _, _ -> }
        }.show()
    }

    /**
     * Inner, so its click handlers can call the fragment's startActivity and startDeleteAlert.
     */
    inner class ItemAdapter : BaseQuickAdapter<Conversation, BaseViewHolder>(R.layout.fragment_message_item) {
        override fun convert(helper: BaseViewHolder, item: Conversation) {
            helper.getView<ImageView>(R.id.iv_avatar).setRemoteImage(item.avatar, R.drawable.ic_holder_avatar)
            helper.getView<TextView>(R.id.tv_nick).text = item.nick
            helper.getView<TextView>(R.id.tv_info).text = item.info
            helper.getView<TextView>(R.id.tv_time).text = item.time.toTime()
            helper.itemView.onClick {
                // These extra keys and values are what ChatActivity receives to open the chat with
                // this row's contact.
                startActivity<ChatActivity>("accountid" to item.chatId, "nickName" to item.nick,
                        "headPic" to item.avatar, "vip" to item.vipType)
            }
            helper.itemView.setOnLongClickListener {
                startDeleteAlert(item)
                // Returning true consumes the long press, so the row's normal click does not also
                // fire and open the chat.
                true
            }
        }
    }
}
