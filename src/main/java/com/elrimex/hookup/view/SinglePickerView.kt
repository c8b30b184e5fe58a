/*
 * Shows a bottom-anchored dialog with one wheel picker filled from a list of strings and reports
 * the chosen string on confirm. newInstance stores the title resource, the list and an optional
 * preselected string in the fragment arguments. onCreateView reads them back to fill the wheel,
 * set the title and wire the two buttons. The listener set through setOnPickListener receives the
 * item at the wheel's current position, and then the dialog dismisses.
 */
package com.elrimex.hookup.view

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.elrimex.hookup.R
import java.io.Serializable
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent

class SinglePickerView : AppCompatDialogFragment() {
    private var mListener: OnSinglePickListener? = null

    companion object {
        @JvmStatic
        private val KEY_TITLE = "title"
        private val KEY_DATA = "data"
        private val KEY_CURRENT_ITEM = "currentItem"

        fun newInstance(@StringRes title: Int, data: List<String>, currentItem: String?) =
                SinglePickerView().apply {
                    val bundle = Bundle()
                    bundle.putInt(KEY_TITLE, title)
                    bundle.putSerializable(KEY_DATA, data as Serializable)
                    bundle.putString(KEY_CURRENT_ITEM, currentItem)
                    arguments = bundle
                }
    }

    override fun onStart() {
        super.onStart()
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setLayout(matchParent, wrapContent)
        dialog.window!!.setBackgroundDrawable(null)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.view_single_picker, container, false)

        val data = arguments!!.getSerializable(KEY_DATA) as List<String>
        // A null current item is kept as null here, so indexOf below gives -1 unless the list
        // holds that exact string.
        val currentItem = arguments!!.getString(KEY_CURRENT_ITEM)

        val wpData = view!!.findViewById<WheelPicker>(R.id.wp_data)
        wpData.setData(data)
        wpData.setSelectedItemPosition(data.indexOf(currentItem))

        view.findViewById<TextView>(R.id.tv_title)?.apply {
            // The placeholder is used only when the title key is absent, which never happens for
            // dialogs built by newInstance.
            setText(arguments!!.getInt(KEY_TITLE, R.string.app_placeholder))
        }

        view.findViewById<TextView>(R.id.bt_cancel)?.apply {
            onClick { dismiss() }
        }

        view.findViewById<TextView>(R.id.bt_confirm)?.apply {
            onClick {
                // The wheel's position at click time indexes the same list it was filled with.
                mListener?.onPick(data[wpData.currentItemPosition])
                dismiss()
            }
        }

        return view
    }

    fun setOnPickListener(listener: OnSinglePickListener) {
        mListener = listener
    }

    interface OnSinglePickListener {
        fun onPick(data: String)
    }
}
