/*
 * Checks the home screen. Each list button starts the list screen with its list_name extra, each
 * help button shows only its own panel, each close button hides it, and exit finishes the
 * activity. The second test calls the callbacks registered with the shadow ConnectivityManager
 * directly. It checks the toasts that follow, that stopping unregisters the callback, and that
 * resuming registers one again and clears CHECKED_ITEMS.
 */
package com.belronia.listfy

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun listButtonsHelpPanelsAndExit() {
        val home = AppRun.launch()
        // Each button is paired with the preferences name the list screen must receive as
        // list_name.
        val lists = mapOf(R.id.btnBasicList to "BASIC_LIST", R.id.btnShoppingList to "SHOPPING_LIST",
            R.id.btnToDoList to "TODO_LIST", R.id.btnWishList to "WISH_LIST")
        for ((button, name) in lists) {
            home.findViewById<View>(button).performClick()
            val started = shadowOf(home).nextStartedActivity
            assertEquals(MainItemListActivity::class.java.name, started.component!!.className)
            assertEquals(name, started.getStringExtra("list_name"))
        }

        val panels = listOf(R.id.topLayout1, R.id.topLayout2, R.id.topLayout3, R.id.topLayout4)
        val helps = listOf(R.id.btnQuestionBasic, R.id.btnQuestionShopping, R.id.btnQuestionTodo, R.id.btnQuestionWish)
        val closes = listOf(R.id.btnXout1, R.id.btnXout2, R.id.btnXout3, R.id.btnXout4)
        // All four panels are checked after each tap, so a help button that leaves an earlier
        // panel open also fails.
        for (i in panels.indices) {
            home.findViewById<View>(helps[i]).performClick()
            panels.forEachIndexed { j, panel ->
                assertEquals(if (i == j) View.VISIBLE else View.GONE, home.findViewById<View>(panel).visibility)
            }
            home.findViewById<View>(closes[i]).performClick()
            panels.forEach { assertEquals(View.GONE, home.findViewById<View>(it).visibility) }
        }
        // textView2 holds the shopping help as styled HTML, so it must begin with the list's title
        // and carry at least one StyleSpan.
        val help = home.findViewById<TextView>(R.id.textView2).text as Spanned
        assertTrue(help.startsWith("Shopping List") && help.getSpans(0, help.length, StyleSpan::class.java).isNotEmpty())

        home.findViewById<View>(R.id.btnExitApp).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun whileShownNetworkChangesShowToastsAndResumeClearsCheckedItems() {
        val splash = AppRun.launchSplash()
        // The activity is built through its controller rather than with AppRun.follow, so the test
        // can later pause, stop, restart and resume it.
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        val connectivity = shadowOf(home.get().getSystemService(ConnectivityManager::class.java))
        val network = ShadowNetwork.newInstance(1)
        // report sends every registered callback either onLost (for null) or onCapabilitiesChanged
        // with that single transport. It then runs the main looper so that toasts posted to it are
        // shown.
        fun report(transport: Int?) {
            connectivity.networkCallbacks.forEach {
                if (transport == null) it.onLost(network)
                else it.onCapabilitiesChanged(network, ShadowNetworkCapabilities.newInstance().also { c -> shadowOf(c).addTransportType(transport) })
            }
            ShadowLooper.idleMainLooper()
        }
        ShadowToast.reset()
        report(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(0, ShadowToast.shownToastCount()) // connected from the start: nothing to announce
        report(null)
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast())
        report(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("Device connected to Wifi network", ShadowToast.getTextOfLatestToast())
        report(null)
        // A loss followed by Cellular must name Cellular, so the toast follows the latest
        // transport, not the first one seen.
        report(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals("Device connected to Cellular network", ShadowToast.getTextOfLatestToast())

        val checked = home.get().getSharedPreferences("CHECKED_ITEMS", Context.MODE_PRIVATE)
        checked.edit().putString("1", "Milk").commit()
        // Stopping must leave no callbacks registered. A size of exactly 1 after resume catches a
        // callback registered twice.
        home.pause().stop()
        assertTrue(connectivity.networkCallbacks.isEmpty())
        home.restart().resume()
        assertEquals(1, connectivity.networkCallbacks.size)
        // The tick stored under key "1" must be gone after resume.
        assertTrue(checked.all.isEmpty())
    }
}
