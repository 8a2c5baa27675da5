/*
 * Checks the splash screen: it sets the dynamic shortcuts, finishes itself, counts one visit on
 * the server under key "6" and opens home. It must still go home when the visit request fails.
 */
package com.belronia.listfy

import android.content.pm.ShortcutManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherSetsShortcutsCountsTheVisitAndOpensHome() {
        val before = StubServer.visits["6"] ?: 0
        val splash = AppRun.launchSplash()

        val shortcuts = splash.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // Each shortcut is compared as its label mapped to its target: the class name for screens
        // in the app, and the data string for the policy page.
        assertEquals(mapOf("About this App" to AboutApp::class.java.name, "Appmaker in App Store" to YosidroidAppList::class.java.name,
            "App Policy" to "https://www.appmaker.example/apps/policy.php"),
            shortcuts.associate { it.shortLabel.toString() to (it.intent!!.component?.className ?: it.intent!!.dataString) })
        assertTrue(splash.isFinishing)
        AppRun.waitFor { (StubServer.visits["6"] ?: 0) == before + 1 }

        val home = AppRun.follow<MainActivity>(splash)
        home.findViewById<TextView>(R.id.btnShoppingList).performClick()
        val list = AppRun.follow<MainItemListActivity>(home)
        assertEquals("Shopping List", list.findViewById<TextView>(R.id.myListTitle).text.toString())
    }

    @Test
    fun launchGoesHomeWhenTheVisitCounterDropsTheConnection() {
        StubServer.stop()
        // soTimeout bounds accept to ten seconds, so the test cannot hang if no request arrives.
        ServerSocket(443, 1, InetAddress.getLoopbackAddress()).apply { soTimeout = 10_000 }.use { server ->
            val drop = thread { server.accept().close() } // no answer: the TLS handshake fails, which is not retried
            val splash = AppRun.launchSplash(withServer = false)
            drop.join()
            // Twenty-five rounds of 20 ms, about half a second, give the failure's callback time
            // to be posted and run on the main looper.
            repeat(25) { Thread.sleep(20); ShadowLooper.idleMainLooper() } // the failure's callback runs here
            assertTrue(splash.isFinishing)
            AppRun.follow<MainActivity>(splash)
        }
    }
}
