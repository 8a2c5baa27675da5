package com.belronia.listfy

import android.content.pm.ShortcutManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherSetsShortcutsCountsTheVisitAndOpensHome() {
        val before = StubServer.visits["6"] ?: 0
        val splash = AppRun.launchSplash()

        val shortcuts = splash.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        assertEquals(setOf("About this App", "Appmaker in App Store", "App Policy"), shortcuts.map { it.shortLabel.toString() }.toSet())
        assertTrue(splash.isFinishing)
        AppRun.waitFor { (StubServer.visits["6"] ?: 0) == before + 1 }

        val home = AppRun.follow<MainActivity>(splash)
        home.findViewById<TextView>(R.id.btnShoppingList).performClick()
        val list = AppRun.follow<MainItemListActivity>(home)
        assertEquals("Shopping List", list.findViewById<TextView>(R.id.myListTitle).text.toString())
    }
}
