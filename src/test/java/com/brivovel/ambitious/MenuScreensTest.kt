/*
 * Drives the menu tab and the screens it opens. It covers row navigation and the block while
 * connecting, the connection history with its toggle and delete, the password generator, the
 * feedback form against the test backend, and the privacy policy and about pages. Before each test
 * the state is reset to disconnected, with no ads and a single New York server. Screens opened
 * through open are recorded so closeAll can tear them down. Started intents are popped one at a
 * time from the application's shadow, so each check reads only what its own click started.
 */
package com.brivovel.ambitious

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivovel.ambitious.ui.a.HomeIndexActivity
import com.brivovel.ambitious.ui.a.f.home.a.VpnServersActivity
import com.brivovel.ambitious.ui.a.f.menu.ConnectedHistroyActivity
import com.brivovel.ambitious.ui.a.f.menu.PasswordGenerationActivity
import com.brivovel.ambitious.ui.a.f.setting.a.AboutActivity
import com.brivovel.ambitious.ui.a.f.setting.a.PrivacyPolicyActivity
import com.brivovel.ambitious.ui.a.f.setting.a.ProblemActivity
import com.brivovel.ambitious.ui.httpretrofit.data.ConnectedData
import com.brivovel.ambitious.ui.httpretrofit.data.Intel
import com.brivovel.ambitious.ui.httpretrofit.data.NodeTitle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import unnamed.AppProcess
import unnamed.ConnectedAdapter
import unnamed.GuardPrefs
import unnamed.MenuFragment

/** Menu, connection history, password generator, feedback, privacy policy and about. */
@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val started = shadowOf(app)

    @Before
    fun state() {
        AppProcess.setVpnState(1)
        AppProcess.saveAdsList(emptyList())
        // A single server at index 0, so home has a current server to show.
        AppProcess.setServerList(listOf(Intel(emptyList(), "node-us-1001", 1001, 0, "198.51.100.11", NodeTitle("United States - New York"), "us", 35)))
        AppProcess.setServerIndex(0)
    }

    private val opened = mutableListOf<ActivityController<out Activity>>()

    /**
     * setup() brings the screen up to resumed, and the controller is kept so closeAll can destroy
     * it.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().also { opened += it }.get()

    /** Home's fragment listens to the app-wide VPN state: close every screen so later tests don't hear it. */
    @After
    fun closeAll() {
        // Newest screen first. runCatching lets the loop go on when one screen fails to close.
        opened.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun menuRowsOpenTheirScreensAndAreBlockedWhileConnecting() {
        val home = open(HomeIndexActivity::class.java)
        click(home, R.id.tab2_icon)
        Device.run(200)
        val menu = home.supportFragmentManager.fragments.filterIsInstance<MenuFragment>().single().requireView()
        // Drains the intents started while home was opening, so each row check below reads only
        // its own intent.
        while (started.nextStartedActivity != null) Unit
        // Maps each menu row to the screen it must start. Only the VPN servers row also passes the
        // boolean extra "server" set to true.
        val rows = mapOf(R.id.clVPNServers to VpnServersActivity::class.java, R.id.clPrivacyPolicy to PrivacyPolicyActivity::class.java,
            R.id.clAbout to AboutActivity::class.java, R.id.clProblem to ProblemActivity::class.java,
            R.id.lLConnectHistory to ConnectedHistroyActivity::class.java, R.id.lLPasswordGenerator to PasswordGenerationActivity::class.java)
        for ((id, screen) in rows) {
            menu.findViewById<View>(id).performClick()
            val intent = started.nextStartedActivity
            assertEquals(screen.name, intent?.component?.className)
            if (id == R.id.clVPNServers) assertTrue(intent.getBooleanExtra("server", false))
        }
        // The share row starts a chooser that wraps an inner intent. The inner intent's text is
        // the app's own store page.
        menu.findViewById<View>(R.id.clShare).performClick()
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.brivovel.ambitious", share.getStringExtra(Intent.EXTRA_TEXT))

        // State 3 is connecting. Every row, share included, then only toasts and starts no screen.
        AppProcess.setVpnState(3)
        for (id in rows.keys + R.id.clShare) {
            // Reset before each row so the toast checked belongs to that row alone.
            ShadowToast.reset()
            menu.findViewById<View>(id).performClick()
            assertEquals("Connecting,please try again later.", ShadowToast.getTextOfLatestToast())
            assertNull(started.nextStartedActivity)
        }
    }

    private fun storeHistory(vararg names: String, code: (String) -> String = { "us" }) =
        GuardPrefs.setConnectedData(names.map { ConnectedData(code(it), it, "2024-05-01 10:00", false) }, app)

    @Test
    fun historyTapTogglesAndDeleteRemovesOnlyTheChosen() {
        storeHistory("New York", "Tokyo", "Milan") { if (it == "Milan") "it" else "us" } // no flag for "it"
        val history = open(ConnectedHistroyActivity::class.java)
        Device.run(200)
        val list = history.findViewById<RecyclerView>(R.id.recycle_view)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i) as ConnectedAdapter.ConnectedViewHolder
        // Returns one boolean per row, true when the row's check image was created from
        // R.drawable.active.
        fun chosen() = (0 until list.adapter!!.itemCount).map { shadowOf(row(it).checkView.drawable).createdFromResId == R.drawable.active }
        assertEquals(listOf("New York", "Tokyo", "Milan"), (0..2).map { row(it).titleView.text.toString() })
        // Every stored entry starts out chosen.
        assertEquals(listOf(true, true, true), chosen())
        assertEquals(View.GONE, history.findViewById<View>(R.id.empty_image).visibility)

        // One tap on row 2 unchoses Milan. Two taps on row 0 turn New York off and on again,
        // giving true, true, false. Each tap gets 100 ms to rebind.
        for (i in listOf(2, 0, 0)) row(i).itemView.performClick().also { Device.run(100) }
        assertEquals(listOf(true, true, false), chosen())

        // Delete removes the chosen New York and Tokyo, leaving Milan in both the list and
        // GuardPrefs. The button stays enabled while any entry remains.
        click(history, R.id.delete_text)
        Device.run(200)
        assertEquals(listOf("Milan"), (0 until list.adapter!!.itemCount).map { row(it).titleView.text.toString() })
        // Milan's code "it" has no flag. The rebound first row must show no image, not keep New
        // York's flag.
        assertNull("the first row's flag is gone with its entry", row(0).iconView.drawable)
        assertEquals(listOf("Milan"), GuardPrefs.getConnectedData(app).map { it.name })
        assertTrue(history.findViewById<View>(R.id.delete_text).isEnabled)
    }

    @Test
    fun historyShowsEmptyStateWhenNoneStoredAndAfterDeletingAll() {
        val none = open(ConnectedHistroyActivity::class.java)
        // With nothing stored, the empty image and label are shown and delete is disabled.
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty_image).visibility)
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty_label).visibility)
        assertFalse(none.findViewById<View>(R.id.delete_text).isEnabled)

        storeHistory("Tokyo")
        val one = open(ConnectedHistroyActivity::class.java)
        assertEquals(View.GONE, one.findViewById<View>(R.id.empty_label).visibility)
        // The single entry starts chosen, so delete empties the list at once. No run is needed
        // before the empty state, disabled delete and cleared storage show.
        click(one, R.id.delete_text)
        assertEquals(0, one.findViewById<RecyclerView>(R.id.recycle_view).adapter!!.itemCount)
        assertEquals(View.VISIBLE, one.findViewById<View>(R.id.empty_label).visibility)
        assertFalse(one.findViewById<View>(R.id.delete_text).isEnabled)
        assertEquals(0, GuardPrefs.getConnectedData(app).size)
    }

    /**
     * Four character-type boxes followed by the two length boxes.
     */
    private val passwordBoxes = listOf(R.id.checkbox_lowercase, R.id.checkbox_uppercase, R.id.checkbox_digits,
        R.id.checkbox_symbols, R.id.checkbox_six_length, R.id.checkbox_eight_length)

    /** Checks exactly the given boxes (unchecking first, so the length boxes' exclusion plays no part). */
    private fun choose(screen: Activity, vararg ids: Int) {
        // All boxes are cleared first, because checking one length box unchecks the other, as the
        // checks below show.
        for (id in passwordBoxes) screen.findViewById<CheckBox>(id).isChecked = false
        for (id in ids) screen.findViewById<CheckBox>(id).isChecked = true
    }

    @Test
    fun passwordHasChosenLengthAndTypesAndIsCopied() {
        val screen = open(PasswordGenerationActivity::class.java)
        fun box(id: Int) = screen.findViewById<CheckBox>(id)
        // Lowercase and digits at length 8. The result must hold only those characters, with at
        // least one of each.
        choose(screen, R.id.checkbox_lowercase, R.id.checkbox_digits, R.id.checkbox_eight_length)
        click(screen, R.id.btn_generate)
        val password = text(screen, R.id.tv_generate_password)
        assertEquals(8, password.length)
        assertTrue(password.all { it in 'a'..'z' || it in '0'..'9' } && password.any { it.isDigit() } && password.any { it.isLetter() })

        // Copy puts the generated text in the clipboard's first item and shows a confirmation
        // toast.
        click(screen, R.id.btn_copy)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(password, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Successful replication", ShadowToast.getTextOfLatestToast())

        // The two length boxes exclude each other: checking either unchecks the other.
        box(R.id.checkbox_six_length).isChecked = true
        assertFalse(box(R.id.checkbox_eight_length).isChecked)
        box(R.id.checkbox_eight_length).isChecked = true
        assertFalse(box(R.id.checkbox_six_length).isChecked)
        choose(screen, R.id.checkbox_symbols, R.id.checkbox_six_length)
        // Refresh regenerates under the new choice. Symbols only at length 6 must draw every
        // character from the listed set.
        click(screen, R.id.btn_refresh)
        val symbols = text(screen, R.id.tv_generate_password)
        assertEquals(6, symbols.length)
        assertTrue(symbols.all { it in "()`!@#$%^&*_-+=|{}[]:;'<>,.?" })
    }

    @Test
    fun passwordToastsWhenTypeOrLengthMissingOrNothingToCopy() {
        val screen = open(PasswordGenerationActivity::class.java)
        // Copying before anything is generated only toasts, and the clipboard stays empty.
        click(screen, R.id.btn_copy)
        assertEquals("Please click Generate Password", ShadowToast.getTextOfLatestToast())
        assertFalse((app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).hasPrimaryClip())

        // A length without a type gives the type toast, and a type without a length gives the
        // length toast. The shown password stays empty both times.
        choose(screen, R.id.checkbox_six_length)
        click(screen, R.id.btn_generate)
        assertEquals("Select the type of password to generate", ShadowToast.getTextOfLatestToast())
        choose(screen, R.id.checkbox_uppercase)
        click(screen, R.id.btn_generate)
        assertEquals("Select the length of password to generate password", ShadowToast.getTextOfLatestToast())
        assertEquals("", text(screen, R.id.tv_generate_password))
    }

    @Test
    fun feedbackNeedsTextIsSentAndClosesOnlyWhenAccepted() {
        val backend = Device.startBackend()
        val before = backend.feedback().size
        val problem = open(ProblemActivity::class.java)
        // Empty input is stopped on the screen with a toast, and nothing is sent.
        click(problem, R.id.tv_question_submit)
        assertEquals("Please input feedback", ShadowToast.getTextOfLatestToast())

        problem.findViewById<EditText>(R.id.et_question_text).setText("   ")
        click(problem, R.id.tv_question_submit) // refused by the server (turnBack 400): the screen stays
        Device.run(1500)
        assertFalse(problem.isFinishing)
        assertEquals(before, backend.feedback().size)

        problem.findViewById<EditText>(R.id.et_question_text).setText("The map does not load")
        click(problem, R.id.tv_question_submit)
        // Once the server accepts, the screen finishes within 5 s. The backend records exactly one
        // new entry, whose "substance" is the typed text.
        assertTrue(Device.runUntil(5000) { problem.isFinishing })
        assertEquals(listOf("The map does not load"), backend.feedback().drop(before).map { it["substance"] })
    }

    @Test
    fun privacyPolicyLoadsItsPageAndBackFinishesLikeAbout() {
        val privacy = open(PrivacyPolicyActivity::class.java)
        // The WebView's last loaded address is the privacy policy page.
        assertEquals("https://policy.example/privacyPolicy.html",
            shadowOf(privacy.findViewById<WebView>(R.id.wv_privacy_policy)).lastLoadedUrl)
        // Both back icons finish their screens at once.
        click(privacy, R.id.iv_privacy_policy_back)
        assertTrue(privacy.isFinishing)

        val about = open(AboutActivity::class.java)
        click(about, R.id.iv_about_back)
        assertTrue(about.isFinishing)
    }
}
