/*
 * Checks app rules that need no screen: filter label mapping, VIP grants, once-per-chat actions,
 * unit and time conversion, digests, response handling, the conversation and visitor stores, and
 * paging. Each test runs under Robolectric after Fixtures.start, which prepares the shared
 * backend, a network location fix and media info.
 */
package com.elrimex.hookup

import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Conversation
import com.elrimex.hookup.bean.Filter
import com.elrimex.hookup.bean.Visitor
import com.elrimex.hookup.ext.encrypt
import com.elrimex.hookup.ext.toImperialUnit
import com.elrimex.hookup.ext.toMetricUnit
import com.elrimex.hookup.ext.toTime
import com.elrimex.hookup.http.APIException
import com.elrimex.hookup.http.Response
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.OnceManager
import com.elrimex.hookup.internal.VisitorManager
import com.elrimex.hookup.ui.home.main.RemoveOldAccounts
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    @Test
    fun filterMapsEveryLabelOfTheFilterArrays() {
        val res = RuntimeEnvironment.getApplication().resources
        // Each label of the string array is parsed in order: the first label gives no limit and
        // the rest give 1, 5 and 10.
        val distance = res.getStringArray(R.array.filter_distance).map { Filter(o_distance = it).distanceId }
        assertEquals(listOf(null, 1, 5, 10), distance)
        val age = res.getStringArray(R.array.filter_age).map { Filter(o_age = it).let { f -> f.minAgeId to f.maxAgeId } }
        // The first label has no bounds; the others are ranges such as 20 to 29.
        assertEquals(listOf(null to null, 0 to 19, 20 to 29, 30 to 39), age)
        val height = res.getStringArray(R.array.filter_height).map { Filter(o_height = it).let { f -> f.minHeightId to f.maxHeightId } }
        assertEquals(listOf(null to null, 0 to 160, 160 to 170, 170 to 180), height)
        val constellation = res.getStringArray(R.array.filter_constellation).map { Filter(o_constellation = it).constellationId }
        // The first label has no sign, then signs 1 to 12 in array order.
        assertEquals(listOf(null) + (1..12).toList(), constellation)
    }

    @Test
    fun grantsFollowTheVipType() {
        // Flags in order: filter, private image, contact, visitor, online status, chat, and chat
        // with true.
        fun grants() = listOf(AccountManager.isFilterGranted(), AccountManager.isPrivateImageGranted(),
                AccountManager.isContactGranted(), AccountManager.isVisitorGranted(), AccountManager.isOnlineStatusGranted(),
                AccountManager.isChatGranted(), AccountManager.isChatGranted(true))
                .joinToString("") { if (it) "1" else "0" }
        // "1000" and "9999" grant only chat with true, "1001" adds plain chat, "1002" grants all
        // but plain chat, and "1003" grants all.
        val expected = mapOf("1000" to "0000001", "1001" to "0000011", "1002" to "1111101",
                "1003" to "1111111", "9999" to "0000001")
        for ((type, flags) in expected) {
            AccountManager.save(Account(vipType = type))
            // The type is the assertion message, so a failure names the VIP type.
            assertEquals(type, flags, grants())
        }
        AccountManager.delete()
        // With no saved account every grant is false.
        assertEquals("0000000", grants())
    }

    @Test
    fun onceManagerAllowsEachActionOncePerChat() {
        // nanoTime makes the chat keys unique, so entries saved by other runs do not affect the
        // checks.
        val a = "once-a-${System.nanoTime()}"
        val b = "once-b-${System.nanoTime()}"
        OnceManager.addHi(a)
        OnceManager.addRe(b)
        // addHi on a blocks only hi for a; re and up stay open, and b is unaffected.
        assertEquals(listOf(false, true, true), listOf(OnceManager.canHi(a), OnceManager.canRe(a), OnceManager.canUp(a)))
        assertEquals(listOf(true, false, true), listOf(OnceManager.canHi(b), OnceManager.canRe(b), OnceManager.canUp(b)))
        OnceManager.addUp(a)
        assertFalse(OnceManager.canUp(a))
        OnceManager.clear()
        // clear reopens every action for every chat.
        assertTrue(OnceManager.canHi(a) && OnceManager.canRe(b) && OnceManager.canUp(a))
    }

    @Test
    fun conversionsTimeTextAndDigest() {
        // 170 cm gives 5 ft 7 in, and 5 ft 0 in gives 152 cm.
        assertEquals(listOf(5, 7), 170.toImperialUnit().toList())
        assertEquals(170, toMetricUnit(5, 7))
        assertEquals(152, toMetricUnit(5, 0))
        // Every foot and inch from 4 ft 0 in to 7 ft 11 in survives the trip to centimetres and
        // back.
        for (foot in 4..7) for (inch in 0..11) {
            assertEquals(listOf(foot, inch), toMetricUnit(foot, inch).toImperialUnit().toList())
        }

        val now = System.currentTimeMillis()
        val day = 86_400_000L
        // A future time reads "A moment ago"; 45 days is 1 month, 800 days 2 years, 3650 days 10
        // years, and 4015 days "Long time ago".
        val cases = listOf(now + 5_000 to "A moment ago", now - 30_000 to "30 second(s) ago",
                now - 5 * 60_000 to "5 minute(s) ago", now - 3 * 3_600_000 to "3 hour(s) ago",
                now - 2 * day to "2 day(s) ago", now - 45 * day to "1 month(s) ago",
                now - 800 * day to "2 year(s) ago", now - 3650 * day to "10 year(s) ago",
                now - 11 * 365 * day to "Long time ago")
        for ((time, text) in cases) assertEquals(text, time.toTime())

        // encrypt gives a fixed 32-digit lowercase hex digest, also for empty input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".encrypt())
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", "".encrypt())
    }

    @Test
    fun responseFuncGivesDataOrThrowsTheMessage() {
        val type = object : TypeToken<Response<JsonObject>>() {}.type
        fun call(json: String) = ResponseFunc<JsonObject>().call(Gson().fromJson<Response<JsonObject>>(json, type))
        // Code 0 yields the data object.
        assertEquals(7, call("{\"code\":0,\"data\":{\"n\":7}}")!!["n"].asInt)
        // A non-zero code throws its message, and a missing message gives "unknown error"; a body
        // with data but no code also throws.
        for ((json, message) in listOf("{\"code\":3,\"message\":\"bad token\"}" to "bad token",
                "{\"code\":5}" to "unknown error", "{\"data\":{}}" to "unknown error")) {
            try {
                call(json)
                throw AssertionError("no exception for $json")
            } catch (e: APIException) {
                assertEquals(message, e.message)
            }
        }
    }

    @Test
    fun conversationsAndVisitorsAreNewestFirstWithoutDuplicates() {
        ConversationManager.delete()
        // Saving chat "1" again moves it to the front, giving 1, 3, 2 with no duplicate.
        for (id in listOf("1", "2", "3", "1")) ConversationManager.save(Conversation(id, "n$id", "", "", "1000", 0))
        assertEquals(listOf("1", "3", "2"), ConversationManager.get().map { it.chatId })
        ConversationManager.delete("3")
        assertEquals(listOf("1", "2"), ConversationManager.get().map { it.chatId })
        // Conversations are equal by chat id alone, whatever the nick or time.
        assertEquals(1, setOf(Conversation("1", "a", "", "", "1000", 0), Conversation("1", "b", "", "", "1000", 5)).size)

        VisitorManager.delete()
        for (i in 1..25) VisitorManager.save(Visitor("$i", "", "", "", "1000", i.toLong()))
        // Re-saving visitor 22 with time 99 moves it to the front and replaces its nick.
        VisitorManager.save(Visitor("22", "again", "", "", "1000", 99))
        val visitors = VisitorManager.get()
        assertEquals(listOf("22", "25", "24", "23", "21"), visitors.take(5).map { it.id })
        // 25 distinct visitors are kept down to the newest 20.
        assertEquals(20, visitors.size)
        assertEquals("again", visitors[0].nick)
        VisitorManager.delete("25")
        assertEquals(listOf("22", "24"), VisitorManager.get().take(2).map { it.id })
        assertFalse(VisitorManager.get().any { it.id == "25" })
        // Visitors with the same id and nick stay equal when only the time differs.
        assertEquals(1, setOf(Visitor("7", "a", "", "", "1000", 1), Visitor("7", "a", "", "", "1000", 9)).size)
    }

    @Test
    fun laterPagesDropAccountsAlreadyListed() {
        val a = Account(id = 1, userId = "a")
        val b = Account(id = 2, userId = "b")
        val c = Account(id = 3, userId = "c")
        // Page 1 keeps the whole fetch; later pages drop accounts already in the given list, so b
        // is removed on page 2.
        fun page(n: Int) = RemoveOldAccounts(n, listOf(a, b)).call(arrayListOf(b, c)).toBlocking().first()
        assertEquals(listOf(b, c), page(1))
        assertEquals(listOf(c), page(2))
    }
}
