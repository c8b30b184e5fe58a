package com.elrimex.hookup.ui.profile.block

import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.elrimex.hookup.bean.Account

// Click handler for an item's unblock button: unblocks the account shown at the holder's position.
fun BlockActivity.unblockOnClick(item: Account, helper: BaseViewHolder, view: View?) {
    // layoutPosition gives the row's index as currently laid out, at click time.
    doUnblock(item, helper.layoutPosition)
}
