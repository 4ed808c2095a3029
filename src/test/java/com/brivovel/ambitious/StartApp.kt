/*
 * Boots the app under Robolectric and plays the host around it. The class keeps its own back stack
 * of activity controllers. settle() starts the screens the app asks for and closes the finished
 * ones, act() applies one scripted step to the front screen, and show() prints that screen. The
 * saved preferences are written into the "guard" file before the launcher activity is created, so
 * the app reads them on its very first create. After the last step they are written back,
 * filtered, so the next run starts from this run's state.
 */
package com.brivovel.ambitious

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start command (README): boots the app under Robolectric as Android would (the manifest's
 * Application, then its MAIN/LAUNCHER activity) with the backend stand-in and the Play Store
 * stand-in up, drives the main looper until the splash moves on and prints the screen reached and
 * its texts. As the host it starts the screens the app asks for and closes the finished ones; the
 * user's input comes from -Dtaps=step,step,... where a step is a view id name to tap (id@2: the
 * third view with that id, as in a list), id=text to
 * type, "back", "allow" or "deny" to answer a system screen (the VPN permission), "home" to leave
 * the app and "return" to come back to it, or a number of seconds to wait; each screen that opens
 * is printed. Like a device it keeps the app's "guard" preferences between runs
 * (target/start-state.json); the encrypted ones (Base64 names) are left out, as the key store
 * stand-in keeps no keys.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Relative to the working directory. On a first run the file does not exist yet and restore()
     * does nothing.
     */
    private val stateFile = File("target/start-state.json")
    /**
     * The last element is the front screen. top() and close() need the list to be non-empty, which
     * is why act() and show() check it first.
     */
    private val stack = mutableListOf<ActivityController<out Activity>>()
    /**
     * Holds the latest request that has no component, such as the VPN permission request, until an
     * "allow" or "deny" step answers it. Only one is kept, so a newer request replaces one that
     * was never answered.
     */
    private var systemScreen: Intent? = null

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Device.startBackend()
        Device.installPlayStore(app, "utm_source=start-command&utm_medium=stand-in")
        val prefs = app.getSharedPreferences("guard", Context.MODE_PRIVATE)
        restore(prefs.edit())
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        settle(15_000)
        show()
        // An empty property splits to [""], which the filter drops, so no steps run. For example,
        // "sign_btn, 5 ,back" gives the steps "sign_btn", "5" and "back".
        for (step in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            act(step)
            settle(3_000)
            show()
        }
        // Drops the keys of androidx security-crypto, plus any key of 20 or more characters drawn
        // only from the Base64 alphabet.
        val encrypted = Regex("__androidx_security_crypto.*|[A-Za-z0-9+/]{20,}={0,2}")
        // Each value is stored as [simple class name, toString()]. restore() rebuilds only Boolean
        // and Long by type, so values of any other type come back as strings.
        stateFile.writeText(Gson().toJson(prefs.all.filterKeys { !encrypted.matches(it) }
            .mapValues { listOf(it.value!!.javaClass.simpleName, it.value.toString()) }))
    }

    private fun top(): Activity = stack.last().get()

    /** As Android orders it: the screen in front pauses, the next one comes up, then the other stops. */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        // The intent must name a component. settle() only passes intents that have one, and the
        // launch intent from the package manager has one too.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        println("(opens ${type.simpleName})")
        val existing = stack.indexOfFirst { it.get().javaClass == type }
        val front = stack.lastOrNull()?.pause()
        // An existing instance is reused only when the "yes" extra is true; otherwise a new
        // instance is pushed even if that class is already on the stack. For example, opening Main
        // with "yes" on the stack [Main, A, B] removes A and B, gives Main the new intent and
        // resumes it, then stops and destroys B and then A.
        if (existing >= 0 && intent.getBooleanExtra("yes", false)) {
            val closed = stack.subList(existing + 1, stack.size).toList()
            stack.removeAll(closed)
            stack.last().newIntent(intent).restart().resume()
            closed.asReversed().forEach { it.stop().destroy() }
        } else {
            // setup() takes the new screen all the way to resumed and visible. Only after that
            // does the old front screen stop.
            stack.add(Robolectric.buildActivity(type, intent).setup())
            front?.stop()
        }
    }

    private fun close() {
        // Follows the same order as open(): pause the finished screen, bring back the one below,
        // and only then stop and destroy the finished one.
        val done = stack.removeAt(stack.size - 1).pause()
        stack.lastOrNull()?.restart()?.resume()
        done.stop().destroy()
    }

    /** Starts what the app asked for and closes what finished, until nothing changes for a while. */
    private fun settle(millis: Long) {
        val started = shadowOf(RuntimeEnvironment.getApplication())
        // Each pass handles one event, and a pending start is handled before a finishing top
        // screen. The loop ends once Device.runUntil reports no change within the given time.
        while (Device.runUntil(millis) { started.peekNextStartedActivity() != null || top().isFinishing }) {
            val next = started.nextStartedActivity
            if (next != null) {
                if (next.component != null) open(next) else systemScreen = next.also { println("(system screen ${next.action ?: ""}: allow or deny)") }
            } else {
                close()
                // Returns as soon as the last screen closes, because top() would fail on an empty
                // stack.
                if (stack.isEmpty()) return
            }
            Device.run(1_000)
        }
    }

    private fun act(step: String) {
        // Once the app has closed, every remaining step is ignored.
        if (stack.isEmpty()) return
        when {
            step == "back" -> {
                // Both the down and the up event are sent, as a real key press would deliver them.
                top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            // "home" stops the front screen without destroying it, so that "return" can restart it
            // later.
            step == "home" -> stack.last().pause().stop()
            step == "return" -> stack.last().restart().resume()
            step.all { it.isDigit() } -> Device.run(step.toLong() * 1000)
            // When no system request is pending, "allow" and "deny" do nothing.
            step == "allow" || step == "deny" -> systemScreen?.let {
                shadowOf(top()).receiveResult(it, if (step == "allow") Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
                systemScreen = null
            }
            else -> {
                val name = step.substringBefore('=')
                // A name with no matching view prints a notice and skips the step rather than
                // failing the run.
                val view = find(name) ?: return println("(no view $name)")
                // A "name=text" step casts the view to TextView, so it throws for a view that is
                // not a TextView.
                if ('=' in step) (view as TextView).text = step.substringAfter('=') else view.performClick()
            }
        }
    }

    private fun find(name: String): View? {
        val id = top().resources.getIdentifier(name.substringBefore('@'), "id", top().packageName)
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        // Searches a showing dialog first, but only if the dialog holds a view with that id;
        // otherwise it searches the activity's window.
        val root = dialog?.window?.decorView?.takeIf { it.findViewById<View>(id) != null } ?: top().window.decorView
        // The number after '@' defaults to 0 and counts matches in depth-first order, so "item@2"
        // picks the third match. An index past the last match gives null, and a non-numeric index
        // throws.
        return withId(root, id).getOrNull(name.substringAfter('@', "0").toInt())
    }

    /**
     * Walks the tree pre-order: the view itself comes before its children, and children are
     * visited in index order.
     */
    private fun withId(view: View, id: Int): List<View> =
        (if (view.id == id) listOf(view) else emptyList()) +
            if (view is ViewGroup) (0 until view.childCount).flatMap { withId(view.getChildAt(it), id) } else emptyList()

    private fun show() {
        if (stack.isEmpty()) return println("Screen: (app closed)")
        println("Screen: ${top().javaClass.simpleName}")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView).forEach { t -> println("  [dialog] $t") } }
        texts(top().window.decorView).forEach { println("  $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("  [toast] $it") }
        // Cleared so that the same toast is not printed again after the next step.
        ShadowToast.reset()
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not visible hides its whole subtree from the listing.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is WebView -> listOfNotNull(shadowOf(view).lastLoadedUrl?.let { "[page] $it" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun restore(editor: SharedPreferences.Editor) {
        if (!stateFile.exists()) return
        val saved: Map<String, List<String>> = Gson().fromJson(stateFile.readText(), object : TypeToken<Map<String, List<String>>>() {}.type)
        for ((key, value) in saved) {
            // value[0] is the type name that start() wrote; value[1] is the value as text.
            when (value[0]) {
                "Boolean" -> editor.putBoolean(key, value[1].toBoolean())
                "Long" -> editor.putLong(key, value[1].toLong())
                else -> editor.putString(key, value[1])
            }
        }
        // commit() writes synchronously, so the values are in place before open() creates the
        // first activity.
        editor.commit()
    }
}
