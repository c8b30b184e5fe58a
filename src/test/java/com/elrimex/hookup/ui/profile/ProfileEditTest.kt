/*
 * Robolectric tests of the profile edit screen. The first test stages three values without saving
 * them: a nick handed back as the result of the screen the nick row starts, and two wheel-picker
 * choices made through pick(). It checks that the rows show these values, saves with the ActionBar
 * end icon, and then reads both the stored account and the in-memory one. The second test records
 * a voice intro in the record dialog and checks that the audio reference held in memory is
 * non-empty and equals the stored one.
 */
package com.elrimex.hookup.ui.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import com.aigestudio.wheelpicker.WheelPicker
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.ext.toMetricUnit
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.profile.edit.EditActivity
import com.elrimex.hookup.view.MenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    /** Opens the row's picker, moves each wheel to the given position and confirms. */
    private fun pick(edit: Activity, row: Int, vararg positions: Pair<Int, Int>) {
        edit.findViewById<View>(row).performClick()
        // Queued work is run before the latest dialog is read.
        Fixtures.idle()
        val dialog = ShadowDialog.getLatestDialog()
        // WheelPicker.setSelectedItemPosition calls no listener, so the test relies on the
        // bt_confirm click that follows, not on selection callbacks, to carry the choice.
        positions.forEach { (wheel, position) -> dialog.findViewById<WheelPicker>(wheel).setSelectedItemPosition(position) }
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
    }

    @Test
    fun stagedValuesAreSavedTogether() {
        val account = Fixtures.signInApp(Fixtures.newUser(1))
        val edit = Robolectric.buildActivity(EditActivity::class.java).setup().get()
        edit.findViewById<View>(R.id.mi_nick).performClick()
        // The nick screen is never run: its intent is taken off the queue and answered with
        // RESULT_OK and the nick under the "data" extra.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("data", "Robin"))
        // Weight position 2 is expected back as the third profile_weight entry on the row, and as
        // weight 3 in both stores, one above the position.
        pick(edit, R.id.mi_weight, R.id.wp_data to 2)
        pick(edit, R.id.mi_height, R.id.wp_data1 to 1, R.id.wp_data2 to 3)
        val weight = edit.resources.getStringArray(R.array.profile_weight)[2]
        val foot = edit.resources.getStringArray(R.array.profile_foot)[1]
        val inch = edit.resources.getStringArray(R.array.profile_inch)[3]
        // The height row shows the foot and inch entries joined with no separator.
        assertEquals(listOf("Robin", weight, foot + inch), listOf(R.id.mi_nick, R.id.mi_weight, R.id.mi_height)
                .map { edit.findViewById<MenuItem>(it).value })

        edit.clickEnd()
        // The activity finishing is what marks the save as done.
        Fixtures.waitFor("the save") { edit.isFinishing }
        // Removing the ’ and ” marks must leave bare digits, or toInt throws
        // NumberFormatException.
        val feet = foot.replace("\u2019", "").toInt()
        val inches = inch.replace("\u201d", "").toInt()
        // The stored account is read by id through a second Fixtures.start() call.
        val stored = Fixtures.start().account(account.id)
        // Foot and inch are stored as given, and height as toMetricUnit of the two.
        assertEquals(listOf("Robin", "3", "$feet", "$inches", "${toMetricUnit(feet, inches)}"),
                listOf("nick", "weight", "foot", "inch", "height").map { stored[it].asString })
        assertEquals(3, AccountManager.get()!!.weight)
    }

    @Test
    fun aRecordedVoiceIntroIsUploaded() {
        val account = Fixtures.signInApp(Fixtures.newUser(0))
        val edit = Robolectric.buildActivity(EditActivity::class.java).setup().get()
        edit.findViewById<View>(R.id.mi_record).performClick()
        Fixtures.idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.iv_status).performClick()
        // The shadowed recorder writes nothing: the microphone's bytes are put in the file it records to.
        edit.externalCacheDir!!.listFiles { file -> file.name.startsWith("REC_") }!!.single().writeBytes(ByteArray(64) { it.toByte() })
        // The second tap on iv_status stops the recording, and confirm starts the upload, whose
        // end is marked by the activity finishing.
        dialog.findViewById<View>(R.id.iv_status).performClick()
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        Fixtures.waitFor("the upload") { edit.isFinishing }
        assertTrue(AccountManager.get()!!.audio.isNotEmpty())
        assertEquals(Fixtures.start().account(account.id)["audio"].asString, AccountManager.get()!!.audio)
    }
}
