/*
 * Shows a bottom-anchored dialog with two wheel pickers, each filled from its own list of strings,
 * and reports the chosen pair on confirm. newInstance packs the title resource, both lists and an
 * optional preselected string into the fragment arguments. onCreateView reads them back, splits
 * the preselected string between the wheels and wires the buttons. A caller registers a listener
 * through setOnPickListener. On confirm the listener gets the items at both wheels' current
 * positions, and then the dialog dismisses.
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

class MultiPickerView : AppCompatDialogFragment() {
    /**
     * Held only in this instance, not in the arguments, so a dialog recreated by the framework has
     * no listener and confirm then just dismisses.
     */
    private var mListener: OnMultiPickListener? = null

    companion object {
        @JvmStatic
        private val KEY_TITLE = "title"
        private val KEY_DATA1 = "data1"
        private val KEY_DATA2 = "data2"
        private val KEY_CURRENT_ITEM = "currentItem"

        /**
         * Each list is cast to Serializable, so the caller must pass a list type that implements
         * it or the cast throws; currentItem may be null.
         */
        fun newInstance(@StringRes title: Int, data1: List<String>, data2: List<String>, currentItem: String?) =
                MultiPickerView().apply {
                    val bundle = Bundle()
                    bundle.putInt(KEY_TITLE, title)
                    bundle.putSerializable(KEY_DATA1, data1 as Serializable)
                    bundle.putSerializable(KEY_DATA2, data2 as Serializable)
                    bundle.putString(KEY_CURRENT_ITEM, currentItem)
                    arguments = bundle
                }
    }

    /**
     * Runs once the dialog exists, pinning its window to the bottom at full width with no
     * background of its own; each !! throws if the dialog has no window.
     */
    override fun onStart() {
        super.onStart()
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setLayout(matchParent, wrapContent)
        dialog.window!!.setBackgroundDrawable(null)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.view_multi_picker, container, false)

        val data1 = arguments!!.getSerializable(KEY_DATA1) as List<String>
        val data2 = arguments!!.getSerializable(KEY_DATA2) as List<String>
        // A missing current item becomes an empty string here, so the take and drop below never
        // see null.
        val currentItem = arguments!!.getString(KEY_CURRENT_ITEM).orEmpty()

        // The first two characters of the current item select the first wheel, the rest the second
        val wpData1 = view!!.findViewById<WheelPicker>(R.id.wp_data1)
        wpData1.setData(data1)
        // Example: "ab12" selects "ab" in data1 and "12" in data2. An unfilled (null) item selects
        // nothing.
        val currentItem01 = currentItem.take(2)
        // indexOf gives -1 when the two characters are not in data1, and that -1 is passed
        // straight to the wheel.
        wpData1.setSelectedItemPosition(data1.indexOf(currentItem01))

        val wpData2 = view.findViewById<WheelPicker>(R.id.wp_data2)
        wpData2.setData(data2)
        val currentItem02 = currentItem.drop(2)
        wpData2.setSelectedItemPosition(data2.indexOf(currentItem02))

        view.findViewById<TextView>(R.id.tv_title)?.apply {
            setText(arguments!!.getInt(KEY_TITLE, R.string.app_placeholder))
        }

        view.findViewById<TextView>(R.id.bt_cancel)?.apply {
            onClick { dismiss() }
        }

        view.findViewById<TextView>(R.id.bt_confirm)?.apply {
            onClick {
                // Reads both wheels' positions at click time and indexes the same lists that
                // filled them, so each list and its wheel stay aligned.
                mListener?.onPick(data1[wpData1.currentItemPosition], data2[wpData2.currentItemPosition])
                dismiss()
            }
        }

        return view
    }

    fun setOnPickListener(listener: OnMultiPickListener) {
        mListener = listener
    }

    interface OnMultiPickListener {
        fun onPick(data1: String, data2: String)
    }
}
