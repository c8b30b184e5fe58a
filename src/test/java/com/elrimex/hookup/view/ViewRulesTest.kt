/*
 * Robolectric tests of custom views, each built inside a TermsActivity started fresh in setUp.
 * VipPriceView is checked, at each level, for the sku, type, price and day count it reports and
 * for the price text each month row shows. MenuItem is checked for which texts read back as null.
 * InputView's hold-to-talk button is checked for the callbacks a press, slide and release give.
 * RecordDialog is checked for the end-time label set by MediaEvents posted on the default
 * EventBus.
 */
package com.elrimex.hookup.view

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.event.MediaEvent
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.entry.TermsActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewRulesTest {

    private lateinit var activity: TermsActivity

    @Before
    fun setUp() {
        Fixtures.start()
        activity = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
    }

    @Test
    fun vipPriceViewReportsThePlanShown() {
        val view = VipPriceView(activity)
        var bought = ""
        view.setOnPurchaseListener { sku, type, price, days -> bought = "$sku $type $price $days" }
        view.findViewById<View>(R.id.tv_purchase).performClick()
        // Before any level is set, the view reports level 3 for 12 months: sku level_3_12, type
        // 1003, 99.99 and 372 days.
        assertEquals("level_3_12 1003 99.99 372", bought)
        val rows = mapOf(12 to (R.id.ll_month_12 to R.id.tv_price_sal_12), 3 to (R.id.ll_month_3 to R.id.tv_price_sal_3),
                1 to (R.id.ll_month_1 to R.id.tv_price_sal_1))
        // Each plan string lists pairs of month count and price; type 1003 has no 1-month pair.
        val plans = listOf("1001" to "12 59.99,3 23.99,1 9.99", "1002" to "12 69.99,3 28.99,1 11.99", "1003" to "12 99.99,3 45.99")
        for ((type, list) in plans) {
            // The 3-month row is chosen before each level change, so the check below shows that
            // setting a level goes back to 12 months.
            view.findViewById<View>(R.id.ll_month_3).performClick()
            view.setCurrentLevel(type)
            // The level is the type's last digit; for example, 1002 gives level_2.
            val level = type.last()
            view.findViewById<View>(R.id.tv_purchase).performClick()
            assertTrue("a new level starts at 12 months", bought.startsWith("level_${level}_12 $type "))
            for (plan in list.split(",")) {
                val (month, price) = plan.split(" ")
                val (row, shown) = rows.getValue(month.toInt())
                view.findViewById<View>(row).performClick()
                view.findViewById<View>(R.id.tv_purchase).performClick()
                // Days are months times 31: 3 months gives 93, and 1 month gives 31.
                assertEquals("level_${level}_$month $type $price ${month.toInt() * 31}", bought)
                // The row shows the price after a dollar sign, for example $23.99 for 3 months at
                // type 1001.
                assertEquals("\$$price", view.findViewById<TextView>(shown).text.toString())
            }
        }
        // The loop ends on type 1003, where the 1-month row is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_month_1).visibility)
    }

    @Test
    fun menuItemReadsPlaceholdersAsNull() {
        val item = MenuItem(activity)
        val value = item.findViewById<TextView>(R.id.tv_value)
        // Both null and an empty string show the text_unfilled placeholder and read back as null.
        for (empty in listOf(null, "")) {
            item.setValue(empty)
            assertEquals(activity.getString(R.string.text_unfilled), value.text.toString())
            assertNull(item.value)
        }
        item.setValue(activity.getString(R.string.text_vip_only))
        // The text_vip_only text is a placeholder too and reads back as null.
        assertNull(item.value)
        item.setValue("Teacher")
        assertEquals("Teacher", item.value)
    }

    @Test
    fun holdToTalkSendsCancelsOrRejects() {
        val input = InputView(activity)
        val record = input.findViewById<TextView>(R.id.bt_record)
        val actions = mutableListOf<String>()
        input.setOnActionListener(object : InputView.OnActionListener {
            override fun onTextSendAction(message: String) { actions += "text" }
            override fun onRecordInvalidAction() { actions += "invalid" }
            override fun onRecordCancelAction() { actions += "cancel" }
            override fun onRecordSendAction() { actions += "send" }
            override fun onRecordStartAction() { actions += "start" }
            override fun onRecordSlideUpAction() { actions += "up" }
            override fun onRecordSlideDownAction() { actions += "down" }
            override fun onNormalImageSendAction() {}
            override fun onPrivateImageSendAction() {}
        })
        fun touch(action: Int, y: Float) {
            val now = SystemClock.uptimeMillis()
            // Each event is new, at x 50, and is handed straight to InputView.onTouch with the
            // record button as the view.
            input.onTouch(record, MotionEvent.obtain(now, now, action, 50f, y, 0))
        }
        // A press goes down at y 300, moves through the given y values, sleeps holdMs on the test
        // thread, then ends with the given action at the last y, or at 300 when there were no
        // moves.
        fun press(vararg moves: Float, holdMs: Long = 0, end: Int = MotionEvent.ACTION_UP): List<String> {
            actions.clear()
            touch(MotionEvent.ACTION_DOWN, 300f)
            moves.forEach { touch(MotionEvent.ACTION_MOVE, it) }
            Thread.sleep(holdMs)
            touch(end, moves.lastOrNull() ?: 300f)
            return actions.toList()
        }
        // Slid to y 30 and released at once, the press is invalid; held 1100 ms there, it is
        // cancelled; slid back to y 44 before release, "down" is reported and the recording is
        // sent.
        assertEquals(listOf("start", "up", "invalid"), press(30f))
        assertEquals(listOf("start", "up", "cancel"), press(30f, holdMs = 1100))
        assertEquals(listOf("start", "up", "down", "send"), press(30f, 44f, holdMs = 1100))
        // After the presses, the button shows the hold-to-talk hint again.
        assertEquals(activity.getString(R.string.hint_hold_to_talk), record.text.toString())
        // A press that the system cancels ends the recording and unlocks the other controls.
        assertEquals(listOf("start", "cancel"), press(holdMs = 1100, end = MotionEvent.ACTION_CANCEL))
        assertEquals(activity.getString(R.string.hint_hold_to_talk), record.text.toString())
        input.findViewById<View>(R.id.iv_type).performClick()
        assertEquals(View.VISIBLE, record.visibility)
    }

    @Test
    fun recordDialogShowsThePlayedLength() {
        // An account with an audio path is saved first, so the dialog has an intro to show.
        AccountManager.save(Account(audio = "/voice/intro.amr"))
        val dialog = RecordDialog.newInstance()
        dialog.show(activity.supportFragmentManager, "record")
        Fixtures.idle()
        val end = dialog.view!!.findViewById<TextView>(R.id.tv_time_end)
        // Before any MediaEvent, the end time reads ?:??.
        assertEquals("?:??", end.text.toString())
        // Seconds show as m:ss, so 42 gives 0:42; 75 also gives 1:00, so the label stops at one
        // minute.
        for ((seconds, text) in listOf(7 to "0:07", 10 to "0:10", 42 to "0:42", 60 to "1:00", 75 to "1:00")) {
            EventBus.getDefault().post(MediaEvent(seconds))
            assertEquals(text, end.text.toString())
        }
    }
}
