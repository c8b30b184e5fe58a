/*
 * Shared stateless dialog button listener that closes whichever dialog was clicked.
 */
package com.elrimex.hookup.ui.profile.change

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

        dialog?.dismiss()
    }
}
