/*
 * Drives the home drawer and the options menus of the home, list and add screens, checking that
 * each item opens its dialog, screen or chooser and that exit items finish their activity. The
 * rate dialog is checked against the recorded installer. Drawer items fire straight on the
 * NavigationView's menu, and options items fire through the activity shadow. Each started activity
 * is taken off the shadow's queue, so every launch must be checked in the order it happened,
 * before the next one.
 */
package com.belronia.listfy

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenusTest {
    /**
     * Runs the item as if it were tapped in the drawer, without opening the drawer; flag 0 sets
     * none of the perform flags.
     */
    private fun drawer(home: MainActivity, item: Int) =
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)

    /**
     * Takes the next started activity off the queue, requires it to be a chooser and returns the
     * intent it wraps. The `!!` fails the test if no inner intent is carried.
     */
    private fun chosen(home: MainActivity): Intent {
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test
    fun drawerItemsOpenTheirScreensAndChoosers() {
        val home = AppRun.launch()
        drawer(home, R.id.nav_settings)
        // Settings opens as a dialog rather than an activity, so it is looked for among the shown
        // dialogs.
        assertTrue(ShadowDialog.getLatestDialog() is DialogActivitySettings && ShadowDialog.getLatestDialog().isShowing)
        drawer(home, R.id.nav_app_list)
        AppRun.follow<YosidroidAppList>(home)
        // The drawer route to the app list sets the right-push enter animation. The list screen's
        // options route, checked further down, sets the left one.
        assertEquals(R.anim.right_push_in, shadowOf(home).pendingTransitionEnterAnimationResourceId)
        drawer(home, R.id.nav_share)
        assertEquals("https://play.google.com/store/apps/details?id=com.belronia.listfy", chosen(home).getStringExtra(Intent.EXTRA_TEXT))
        drawer(home, R.id.nav_about)
        AppRun.follow<AboutApp>(home)
        drawer(home, R.id.nav_contact)
        // The contact chooser wraps an intent whose URI carries the address as its scheme-specific
        // part.
        assertEquals("contact@apps.example", chosen(home).data!!.schemeSpecificPart)
        drawer(home, R.id.nav_exit)
        assertTrue(home.isFinishing)
    }

    @Test
    fun optionsMenusOpenTheirScreens() {
        val home = AppRun.launch()
        shadowOf(home).clickMenuItem(R.id.share)
        assertEquals("https://galaxy.store/listfy", chosen(home).getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(home).clickMenuItem(R.id.about)
        AppRun.follow<AboutApp>(home)

        // The list screen is reached by its button on the home screen, not through a menu.
        home.findViewById<View>(R.id.btnWishList).performClick()
        val list = AppRun.follow<MainItemListActivity>(home)
        shadowOf(list).clickMenuItem(R.id.settings)
        assertTrue(ShadowDialog.getLatestDialog() is DialogActivitySettings)
        shadowOf(list).clickMenuItem(R.id.applist)
        AppRun.follow<YosidroidAppList>(list)
        assertEquals(R.anim.left_push_in, shadowOf(list).pendingTransitionEnterAnimationResourceId)
        list.findViewById<View>(R.id.backgroundButton).performClick()
        val add = AppRun.follow<AddListActivity>(list)
        shadowOf(add).clickMenuItem(R.id.applist) // by the action com.belronia.listfy.YOSIDROIDAPPLIST
        AppRun.follow<YosidroidAppList>(add)
        // The list activity's exit still works after the add screen was opened over it.
        shadowOf(list).clickMenuItem(R.id.exit)
        assertTrue(list.isFinishing)
        shadowOf(home).clickMenuItem(R.id.exit)
        assertTrue(home.isFinishing)
    }

    @Test
    fun shareWithNoAppToTakeItSaysSo() {
        val home = AppRun.launch()
        // With activity checking on, starting an intent that nothing resolves throws. The share
        // action has to catch that and report it in a toast.
        shadowOf(AppRun.app).checkActivities(true)
        shadowOf(home).clickMenuItem(R.id.share)
        assertEquals("Your device may not support this action", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reviewDialogFollowsTheInstaller() {
        val home = AppRun.launch()
        // Each case is an installer package, a fragment of the expected message, and the URI the
        // rate button should open. A null installer expects no rate button at all.
        val cases = listOf(
            Triple("com.android.vending", "Google Play Store", "market://details?id=com.belronia.listfy"),
            Triple("com.sec.android.app.samsungapps", "Galaxy App Store", "https://apps.samsung.com/appquery/AppRating.as?appId=com.belronia.listfy"),
            Triple(null, "App store identification unknown.", null))
        for ((installer, text, link) in cases) {
            // The installer recorded for the app itself is changed before each opening, so every
            // pass reads a fresh dialog.
            home.packageManager.setInstallerPackageName(home.packageName, installer)
            drawer(home, R.id.rate_this_app)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(dialog.findViewById<TextView>(R.id.txt_review_message).text.contains(text))
            val rate = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            if (link == null) {
                assertEquals(View.GONE, rate.visibility)
                assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
            } else {
                rate.performClick()
                // Dialog button clicks are delivered as a message on the main looper, so the
                // launch happens only once the looper is idled.
                ShadowLooper.idleMainLooper()
                assertEquals(link, shadowOf(home).nextStartedActivity.data.toString())
            }
        }
    }
}
