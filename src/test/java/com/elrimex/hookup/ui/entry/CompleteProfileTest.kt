/*
 * Fills in every field of EditActivity as a newly signed-in user whose profile is not complete,
 * then saves and checks the stored account. The avatar and nick are set by handing results back to
 * the activities the rows started. The five wheel rows go through the local `pick` helper, which
 * works on whichever dialog fragment was added last. The action bar's end icon starts the save
 * chain, and the activity finishing is what signals that the chain is done.
 */
package com.elrimex.hookup.ui.entry

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import com.aigestudio.wheelpicker.WheelPicker
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.entry.edit.EditActivity
import com.elrimex.picker.ImagePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompleteProfileTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    @Test
    fun everyFieldIsPickedThenSavedThroughCompressUploadUpdateRefresh() {
        // Starting from an incomplete account is what lets the final `isComplete()` prove that the
        // save completed it.
        Fixtures.signInApp(Fixtures.newUser(0))
        assertFalse(AccountManager.isComplete())
        val activity = Robolectric.buildActivity(EditActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.iv_avatar).performClick()
        // `nextStartedActivity` pops the image picker's intent, and the picked image is handed
        // back under ImagePicker's items result code, as the picker would return it.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, ImagePicker.RESULT_CODE_ITEMS, Fixtures.picked(Fixtures.image("avatar")))

        activity.findViewById<View>(R.id.mi_nick).performClick()
        // The nick editor returns its text in the "data" extra with RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK,
                Intent().putExtra("data", "Ann"))

        /** Opens [row]'s picker, taps the item at each position on its wheels and confirms. */
        fun pick(row: Int, vararg positions: Int) {
            activity.findViewById<View>(row).performClick()
            // Idling lets the dialog fragment's transaction commit, so `fragments.last()` is the
            // dialog just opened.
            Fixtures.idle()
            val view = (activity.supportFragmentManager.fragments.last() as DialogFragment).view!!
            // `mapNotNull` keeps only the wheels this dialog actually has, and `zip` pairs them in
            // order with the positions; extra positions are dropped. Each position indexes a child
            // of the wheel's first child.
            listOf(R.id.wp_data, R.id.wp_data1, R.id.wp_data2).mapNotNull { view.findViewById<WheelPicker>(it) }
                    .zip(positions.toList()).forEach { (wheel, position) ->
                        (wheel.getChildAt(0) as ViewGroup).getChildAt(position).performClick()
                    }
            view.findViewById<View>(R.id.bt_confirm).performClick()
            Fixtures.idle()
        }
        pick(R.id.mi_age, 7)
        pick(R.id.mi_height, 1, 10)
        pick(R.id.mi_weight, 2)
        pick(R.id.mi_constellation, 4)
        pick(R.id.mi_income, 1)

        // The save button is the `iv_end` view inside the action bar.
        activity.findViewById<View>(R.id.ab_action).findViewById<View>(R.id.iv_end).performClick()
        Fixtures.waitFor("the refresh") { activity.isFinishing }
        assertTrue(AccountManager.isComplete())
        val account = AccountManager.get()!!
        // 25 years; 5'10" = 177 cm; weight "120–139 lbs" is 3rd; Gemini is 5th of the zodiac.
        assertEquals(listOf<Any>("Ann", 25, 177, 5, 10, 3, 5, "$20,000–$39,999"), listOf<Any>(account.nick,
                account.age, account.height, account.foot, account.inch, account.weight, account.constellation, account.income))
        // A non-empty avatar shows that the upload result was written back into the account.
        assertTrue(account.avatar.isNotEmpty())
    }
}
