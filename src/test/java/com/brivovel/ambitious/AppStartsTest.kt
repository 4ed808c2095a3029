/*
 * Checks that Robolectric starts the app as GApplication, that the package's launch intent opens
 * GuardServerIndexActivity, and that this splash shows an APNG animation beside a logo view.
 */
package com.brivovel.ambitious

import android.widget.ImageView
import com.brivovel.ambitious.ui.a.GuardServerIndexActivity
import com.github.penfeizhou.animation.apng.APNGDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartsTest {
    @Test
    fun applicationStartsAndLauncherShowsSplash() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is GApplication)
        // The launch intent comes from the manifest's launcher entry. The non-null assertion fails
        // the test when the manifest has none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(GuardServerIndexActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(GuardServerIndexActivity::class.java, launch).setup().get()
        assertTrue(splash.findViewById<ImageView>(R.id.splash_image).drawable is APNGDrawable)
        assertTrue(splash.findViewById<ImageView>(R.id.logo_image) != null)
    }
}
