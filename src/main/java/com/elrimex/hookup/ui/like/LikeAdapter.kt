/*
 * Lists accounts in a BaseAdapter, binding each account's avatar, distance, nickname,
 * age/height/weight line and VIP badge into a freshly inflated row. The data list is a public var,
 * so callers can swap it and then notify; count, items and ids all read straight from it. Tapping
 * a row starts DetailActivity, the chat area starts ChatActivity, and the greeting icon forwards
 * to the optional presenter's doHi. ViewHolder only wraps findViewById lookups on that row.
 */
package com.elrimex.hookup.ui.like

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.canHi
import com.elrimex.hookup.ext.getAge
import com.elrimex.hookup.ext.getHeight
import com.elrimex.hookup.ext.getWeight
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.ext.setVipBadge
import com.elrimex.hookup.ui.home.detail.DetailActivity
import com.elrimex.hookup.ui.message.chat.ChatActivity

import java.util.ArrayList

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class LikeAdapter(private val context: Context,
                  private val presenter: LikePresenter?,
                  var data: ArrayList<Account> = ArrayList()
) : BaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Account? {
        // Positions outside data throw IndexOutOfBoundsException; the nullable return type never
        // yields null here.
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids come from Account.hashCode, so two accounts with equal hashes get the same id.
        return data[position].hashCode().toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call and convertView is not used, which is why the
        // ViewHolder lint warning is suppressed.
        val view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_like_item, parent, false)
        val holder = ViewHolder(view)
        val item = getItem(position)
        bindData(holder, item as Account)
        return view
    }

    private fun bindData(helper: ViewHolder, account: Account) {
        //头像
        helper.getView<ImageView>(R.id.iv_head).setRemoteImage(account.avatar,
                R.drawable.ic_holder_image, false, false, null)

        //距离
        helper.getView<TextView>(R.id.tv_distance).text = account.distance

        //昵称
        helper.getView<TextView>(R.id.tv_nick).text = account.nick

        //信息
        helper.getView<TextView>(R.id.tv_user_info).text =
                context.getString(R.string.hint_user_info, account.getAge(context),
                        account.getHeight(context), account.getWeight(context))

        //点击跳转
        helper.getView<View>(R.id.ll_root).onClick { context.startActivity<DetailActivity>("data" to account) }

        //去聊天
        helper.getView<View>(R.id.fl_chat).onClick { launchChat(account) }

        //打招呼
        val iv_hi = helper.getView<ImageView>(R.id.iv_hi)
        // The animated drawable is set only when canHi is true, so the AnimationDrawable cast in
        // the click handler below relies on this same check.
        iv_hi.setImageResource(when (account.chatId.canHi()) {
            true -> R.drawable.ui_hi_anim
            else -> R.drawable.ui_hi_24
        })
        iv_hi.onClick {
            // The animation plays only in the canHi case, but doHi is sent either way; with a null
            // presenter the tap does nothing beyond the animation.
            if (account.chatId.canHi()) (iv_hi.drawable as AnimationDrawable).start()
            presenter?.doHi(context, account.chatId, account.nick, account.avatar, account.vipType)
        }

        //徽章
        helper.getView<RoundedImageView>(R.id.iv_level).setVipBadge(account.vipType)
    }

    /**
     * 开始聊天
     */
    private fun launchChat(account: Account) {
        // The chat id, nick, avatar and VIP type go in as intent extras, so the receiving activity
        // must use these exact keys.
        context.startActivity<ChatActivity>("accountid" to account.chatId, "nickName" to account.nick,
                "headPic" to account.avatar, "vip" to account.vipType)
    }

    class ViewHolder(private val view: View) {
        fun getView(): View {
            return view
        }

        /**
         * The cast is unchecked, so asking for the wrong view type fails with ClassCastException
         * only where the result is used.
         */
        fun <T : View> getView(id: Int): T {
            return view.findViewById<View>(id) as T
        }
    }
}
