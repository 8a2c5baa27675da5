package com.belronia.listfy

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** Starts the app as a launcher does and follows the screens that it opens, as a user reaches them. */
object AppRun {
    val app get() = RuntimeEnvironment.getApplication()

    fun launchSplash(): FirstSplashLayout {
        StubServer.start()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(FirstSplashLayout::class.java, intent).setup().get()
    }

    fun launch(): MainActivity = follow(launchSplash())

    /** Opens the screen that [from] started last, which must be a [T]. */
    inline fun <reified T : Activity> follow(from: Activity): T = open(shadowOf(from).nextStartedActivity)

    inline fun <reified T : Activity> open(intent: Intent): T {
        val target = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(T::class.java.name, target)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Lets work on other threads finish and the main looper run what they posted. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
