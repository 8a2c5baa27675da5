package com.belronia.listfy

import android.app.Activity
import android.app.Instrumentation
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.view.View
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.time.Duration

/** Starts the app as a launcher does and follows the screens that it opens, as a user reaches them. */
object AppRun {
    val app get() = RuntimeEnvironment.getApplication()

    fun launchSplash(withServer: Boolean = true): FirstSplashLayout {
        if (withServer) StubServer.start()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(FirstSplashLayout::class.java, intent).setup().get()
    }

    fun launch(): MainActivity = follow(launchSplash())

    /** Opens a list from the home screen by its button. */
    fun openList(home: MainActivity, button: Int = R.id.btnShoppingList): MainItemListActivity {
        home.findViewById<View>(button).performClick()
        return follow(home)
    }

    /** Clicks [buttons] on [list] to open the add screen, does [then] there and hands its result back to [list]. */
    fun addByText(list: MainItemListActivity, vararg buttons: Int, then: AddListActivity.() -> Unit) {
        buttons.forEach { list.findViewById<View>(it).performClick() }
        val add = follow<AddListActivity>(list)
        add.then()
        shadowOf(list).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
    }

    /** Stores [items] as the app does, as list0..listN of the list's preferences. */
    fun store(list: String, vararg items: String) {
        val editor = app.getSharedPreferences(list, Context.MODE_PRIVATE).edit().clear()
        items.forEachIndexed { i, item -> editor.putString("list$i", item) }
        editor.commit()
    }

    /** Installs a speech recognition service, so that adding by speech is offered. */
    fun installSpeechService() {
        val recognizer = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    /** Opens the screen that [from] started last, which must be a [T]. */
    inline fun <reified T : Activity> follow(from: Activity): T = open(shadowOf(from).nextStartedActivity)

    inline fun <reified T : Activity> open(intent: Intent): T {
        val target = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(T::class.java.name, target)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Turns the device: [activity] saves its state and a new one is made from that state. */
    inline fun <reified T : Activity> rotate(activity: T): T {
        val state = Bundle().also { Instrumentation().callActivityOnSaveInstanceState(activity, it) }
        return Robolectric.buildActivity(T::class.java, activity.intent).setup(state).get()
    }

    /** Lets the main looper run until animations and layout passes are done. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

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
