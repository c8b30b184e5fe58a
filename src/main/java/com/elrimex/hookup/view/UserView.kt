/*
 * Shows a dialog of up to four account avatars from a list handed in through newInstance, and
 * reports taps to an optional listener. onStart makes the window full width, centered, without a
 * background and not cancelable. onCreateView reads the list back from the arguments, loads one
 * avatar per image view and wires each view to the account at the same index.
 */
package com.elrimex.hookup.view

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.makeramen.roundedimageview.RoundedImageView
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.setRemoteImage
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent
import java.util.ArrayList

class UserView : AppCompatDialogFragment() {
    companion object {
        private const val KEY_DATA = "data"

        /**
         * Use this factory so the arguments hold the list that onCreateView expects.
         */
        fun newInstance(data: ArrayList<Account>): UserView {
            val instance = UserView()
            val bundle = Bundle()
            bundle.putSerializable(KEY_DATA, data)
            instance.arguments = bundle
            return instance
        }
    }

    interface OnClickListener {
        fun onItemClick(account: Account)
        fun onHiClick()
    }

    override fun onStart() {
        super.onStart()
        dialog.window.setGravity(Gravity.CENTER)
        dialog.window.setLayout(matchParent, wrapContent)
        // A null drawable drops the window's default background, so only the layout's own drawing
        // shows.
        dialog.window.setBackgroundDrawable(null)
        isCancelable = false
    }

    /**
     * When this is null, avatar and button taps do nothing beyond the dismiss.
     */
    var listener: OnClickListener? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.view_user, container, false)
        val views = arrayListOf(
                view.findViewById<RoundedImageView>(R.id.iv_1),
                view.findViewById<RoundedImageView>(R.id.iv_2),
                view.findViewById<RoundedImageView>(R.id.iv_3),
                view.findViewById<RoundedImageView>(R.id.iv_4)
        )
        // The list must hold at most four accounts, because views has exactly four entries and the
        // loop below indexes views directly.
        val accounts = arguments.getSerializable(KEY_DATA) as ArrayList<Account>
        // Image view i maps to accounts[i]; a slot without an account does nothing.
        views.forEachIndexed { index, iv ->
            iv.onClick {
                accounts.getOrNull(index)?.let { listener?.onItemClick(it) }
            }
        }
        accounts.forEachIndexed { index, account ->
            views[index].setRemoteImage(account.avatar, R.drawable.ic_holder_image)
        }

        val btHi = view.findViewById<Button>(R.id.bt_hi)
        btHi.onClick {
            // The dialog is dismissed before onHiClick runs, so the callback runs with the dialog
            // already closing.
            dismiss()
            if (listener != null) {
                listener!!.onHiClick()
            }
        }

        return view
    }

    // Commits with state loss allowed so showing after onSaveInstanceState doesn't throw
    override fun show(manager: FragmentManager?, tag: String?) {
        val transaction = manager?.beginTransaction()
        transaction?.add(this, tag)
        transaction?.commitAllowingStateLoss()
    }
}
