/*
 * A test-support singleton with three jobs. It starts one backend and returns that same one on
 * every later call. It registers a Play Store package whose install-referrer bind reaches a
 * PlayStoreReferrerService carrying a given referrer. It also steps the Robolectric main looper in
 * simulated slices with short real sleeps.
 */
package com.brivovel.ambitious

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import backend.Backend
import device.PlayStoreReferrerService
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The host's part that Robolectric lacks, for the tests and the start command: the app's server
 * (the backend stand-in, on the port of R.string.api_base_url) and the Play Store's install-referrer
 * service; and driving the main looper while the app's network calls run.
 */
object Device {
    const val PLAY_STORE = "com.android.vending"
    /**
     * This is null until the first startBackend and is never reset here, so every test in a JVM
     * shares one backend and its recorded uploads.
     */
    private var backend: Backend? = null

    fun startBackend(): Backend = backend ?: Backend.start(Backend.DEFAULT_PORT).also { backend = it }

    fun installPlayStore(app: Application, referrer: String) {
        // The component and the action match what the install-referrer client binds to, so its
        // bind reaches the service registered below.
        val component = ComponentName(PLAY_STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val intent = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component)
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = PLAY_STORE
            @Suppress("DEPRECATION")
            versionCode = 83_737_300
        })
        // This resolve info makes the package manager report a service for the intent.
        packageManager.addResolveInfoForIntent(intent, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply {
                packageName = PLAY_STORE
                name = component.className
            }
        })
        // Binding to that intent then connects to a PlayStoreReferrerService that carries the
        // referrer.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, PlayStoreReferrerService(referrer))
    }

    /** Runs the main looper for the given time, letting real time pass for background threads. */
    fun run(millis: Long) {
        runUntil(millis) { false }
    }

    /** Runs the main looper until done() holds, at most the given time; returns whether it held. */
    fun runUntil(millis: Long, done: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        var left = millis
        // done() is checked before the time left, so a condition that already holds returns true
        // with no idling.
        while (!done()) {
            if (left <= 0) return false
            Thread.sleep(20)
            // Each pass sleeps 20 ms of real time so background threads can progress, then
            // advances the looper by 100 ms. run(2_000) thus makes 20 passes and takes about 0.4 s
            // of real time.
            looper.idleFor(Duration.ofMillis(100))
            left -= 100
        }
        return true
    }
}
