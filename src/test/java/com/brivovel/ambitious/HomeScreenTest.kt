/*
 * Checks home's bottom tabs, its double-back exit, and how it handles new intents and recreation.
 * Every screen comes from HomeTestBase, so three servers are loaded, index 0 is chosen and the VPN
 * is disconnected. Each tab click is followed by a short Device.run so the fragment switch settles
 * before visibility is read.
 */
package com.brivovel.ambitious

import android.content.Intent
import com.brivovel.ambitious.ui.a.HomeIndexActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.HomeFragment
import unnamed.MenuFragment

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : HomeTestBase() {
    @Test
    fun homeShowsTabsAndLeavesOnSecondBackWithinTwoSeconds() {
        val home = home()
        val fragments = home.supportFragmentManager
        // single() passes here only because the menu fragment is not added until its tab is first
        // clicked. After switching back, both fragments stay in the manager, which the size check
        // of 2 confirms.
        val homeTab = fragments.fragments.single() as HomeFragment
        assertTrue(homeTab.isVisible)
        // These texts come from the setup in HomeTestBase: server 1001 at index 0, and VPN state 1
        // shown as disconnected.
        assertEquals("United States - New York", home.text(R.id.server))
        assertEquals("Disconnected", home.text(R.id.state_text))

        home.click(R.id.tab2_icon)
        Device.run(100)
        val menuTab = fragments.fragments.filterIsInstance<MenuFragment>().single()
        assertTrue(menuTab.isVisible)
        assertFalse(homeTab.isVisible)
        home.click(R.id.tab1_icon)
        Device.run(100)
        assertTrue(homeTab.isVisible)
        assertFalse(menuTab.isVisible)
        assertEquals(2, fragments.fragments.size)

        home.back()
        // The first back press only shows this toast. The second press, 500 ms later, falls inside
        // the two-second window and finishes the screen.
        assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        Device.run(500)
        home.back()
        assertTrue(home.isFinishing)
    }

    @Test
    fun backPressesMoreThanTwoSecondsApartKeepTheScreen() {
        val home = home()
        home.back()
        Device.run(11_000) // the app reads the wall clock: each 100 ms step sleeps 20 ms, so over 2 s pass
        ShadowToast.reset()
        home.back()
        assertFalse(home.isFinishing)
        // The reset clears the first press's toast, so this count of 1 is the toast from the
        // second press. More than two seconds later, that press counts as a new first press.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun newIntentReturnsToHomeTabOnlyWithYes() {
        val controller = build(HomeIndexActivity::class.java)
        val home = controller.get()
        home.click(R.id.tab2_icon)
        Device.run(100)
        val homeTab = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // A plain new intent leaves the menu tab in front. Only the boolean extra "yes" makes home
        // switch back to its home tab.
        controller.newIntent(Intent(home, HomeIndexActivity::class.java))
        Device.run(100)
        assertFalse(homeTab.isVisible)
        controller.newIntent(Intent(home, HomeIndexActivity::class.java).putExtra("yes", true))
        Device.run(100)
        assertTrue(homeTab.isVisible)
    }

    @Test
    fun recreatedHomeReusesItsRestoredTabs() {
        val controller = build(HomeIndexActivity::class.java)
        controller.get().click(R.id.tab2_icon)
        Device.run(100)
        // single() would throw if recreation added a second copy of either tab, so this proves the
        // restored fragments are reused. The home tab comes back in front even though the menu tab
        // was chosen before.
        controller.recreate()
        Device.run(100)
        val fragments = controller.get().supportFragmentManager.fragments
        assertTrue(fragments.filterIsInstance<HomeFragment>().single().isVisible)
        assertFalse(fragments.filterIsInstance<MenuFragment>().single().isVisible)
    }
}
