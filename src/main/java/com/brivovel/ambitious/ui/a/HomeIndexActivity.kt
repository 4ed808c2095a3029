/*
 * Hosts two tabs whose fragments are created lazily and then only hidden or shown, so each keeps
 * its state across tab switches. Each tab tap builds one fragment transaction that hides both
 * fragments and then adds or shows the chosen one. onCreate must find the views before the first
 * showTab call, because showTab swaps the tab icons. The launch flag from the "show" extra reaches
 * HomeFragment only when that fragment is first built. The back key needs a second press to close,
 * and onDestroy clears the ad managers and sets the process VPN state.
 */
package com.brivovel.ambitious.ui.a

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.brivovel.ambitious.R

import unnamed.AdConnectionManager
import unnamed.AppProcess
import unnamed.GuardPrefs
import unnamed.HomeFragment
import unnamed.InsertAdManager
import unnamed.MenuFragment
import unnamed.StateHolder

class HomeIndexActivity : GuardActivity() {
    private var fragmentContainer: FrameLayout? = null
    private var tab1Icon: ImageView? = null
    private var tab2Icon: ImageView? = null

    private var homeFragment: HomeFragment? = null
    private var menuFragment: MenuFragment? = null

    /**
     * Read once in onCreate; a HomeFragment recovered from saved state never receives it.
     */
    private var showFlag: Boolean = false

    /**
     * Starting at 0 makes the first back press always differ by more than 2000 ms, so it only
     * shows the toast.
     */
    private var lastBackPressTime: Long = 0
    private var stateHolder=StateHolder()

    /**
     * Fragments not created yet are null and skipped, so on the first showTab there is nothing to
     * hide.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        homeFragment?.let { transaction.hide(it) }
        menuFragment?.let { transaction.hide(it) }
    }

    private fun initViews() {
        fragmentContainer = findViewById(R.id.fragment_container)
        tab1Icon = findViewById(R.id.tab1_icon)

        tab2Icon = findViewById(R.id.tab2_icon)

        GuardPrefs.storeGuardKey()
        tab1Icon?.setOnClickListener(this)

        tab2Icon?.setOnClickListener(this)
    }

    @SuppressLint("CheckResult")
    override fun onClick(v: View?) {
        // A null view matches no branch and the click is ignored.
        when (v?.id) {
            R.id.tab1_icon -> {
                showTab(0)

            }

            R.id.tab2_icon -> {
                // The second icon maps to index 2, not 1; showTab handles only 0 and 2, and any
                // other index would hide both fragments and show nothing.
                showTab(2)
            }
        }
    }

    /**
     * Example: home is visible and the user taps tab 2. Home is hidden, the icons swap, a
     * MenuFragment is added on the first visit or shown afterwards, and the whole change is
     * committed together.
     */
    private fun showTab(tabIndex: Int) {

        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (tabIndex) {
            0 -> {
                tab1Icon?.setImageResource(R.drawable.transparent_home_tab)
                tab2Icon?.setImageResource(R.drawable.transparent_vote_tab_norma)
                if (homeFragment == null) {
                    homeFragment = HomeFragment(showFlag)
                    transaction.add(R.id.fragment_container, homeFragment!!)
                } else {
                    transaction.show(homeFragment!!)
                }
            }

            2 -> {
                tab2Icon?.setImageResource(R.drawable.transparent_vote_tab_click)
                tab1Icon?.setImageResource(R.drawable.transparent_home_tab_normal)
                if (menuFragment == null) {
                    menuFragment = MenuFragment()
                    transaction.add(R.id.fragment_container, menuFragment!!)
                } else {
                    transaction.show(menuFragment!!)
                }
            }

        }
        // commit schedules the transaction instead of running it at once, so the fragment changes
        // appear after this method returns.
        transaction.commit()

    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_index)
        showFlag = intent.getBooleanExtra("show", false)
        initViews()
        // A recreated screen gets its earlier fragments back from the saved state; they are reused.
        homeFragment = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        menuFragment = supportFragmentManager.fragments.filterIsInstance<MenuFragment>().firstOrNull()
        // After recreation this always returns to the home tab, even if the menu tab was showing
        // before.
        showTab(0)
    }



    override fun onDestroy() {
        super.onDestroy()
        // onDestroy also runs when the activity is recreated, so these clean-ups happen then too,
        // not only on a real exit.
        AdConnectionManager.clearConnections()
        InsertAdManager.clearCache()
        AppProcess.setVpnState(1)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            // A second back press within 2 seconds closes the activity
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再点击一次退出", Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
                // Only the first press of a pair refreshes the home banner.
                homeFragment?.refreshBannerOnResume()

            } else {
                finish()
            }
            // Returning true consumes the back key, so the default handling never closes the
            // screen on the first press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent or a missing "yes" extra leaves the current tab unchanged.
        if (intent?.getBooleanExtra("yes", false) == true) {

            showTab(0)
        }
    }
}
