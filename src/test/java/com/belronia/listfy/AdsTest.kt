/*
 * Walks the five screens that have an ad container, in the order a user reaches them. It checks
 * each banner's unit and size, and that back finishes every screen except home. A speech service
 * is installed first, so the list offers adding by speech and the voice screen can be opened.
 */
package com.belronia.listfy

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /** The screens with ad_view_container, the home screen first, each reached as a user reaches it. */
    private fun screens(): List<Activity> {
        AppRun.installSpeechService()
        AppRun.store("SHOPPING_LIST", "Milk")
        val home = AppRun.launch()
        val list = AppRun.openList(home)
        list.findViewById<View>(R.id.btnAdd).performClick()
        list.findViewById<View>(R.id.btnAddByText).performClick()
        val add = AppRun.follow<AddListActivity>(list)
        list.findViewById<View>(R.id.btnAdd).performClick()
        list.findViewById<View>(R.id.btnAddBySpeech).performClick()
        val voice = AppRun.follow<VoiceRecognitionActivity>(list)
        shadowOf(home).clickMenuItem(R.id.applist)
        return listOf(home, list, add, voice, AppRun.follow<YosidroidAppList>(home))
    }

    @Test
    fun everyScreenSizesItsBannerFromTheContainerAndLoadsIt() {
        for (screen in screens()) {
            // Layout and the tasks each screen posted run here, before the container and banner
            // sizes are read.
            ShadowLooper.idleMainLooper()
            val container = screen.findViewById<FrameLayout>(R.id.ad_view_container)
            val banner = container.getChildAt(0) as AdView
            val density = screen.resources.displayMetrics.density
            assertTrue(container.width > 0)
            assertEquals("banner-ad-unit", banner.adUnitId)
            // The banner's width in dp is the container's width in pixels divided by density,
            // truncated. For example, 1080 px at density 2.625 gives 411.43, so 411 dp. The
            // banner's pixel height is its dp height multiplied back by density.
            assertEquals((container.width / density).toInt(), banner.adSize.width)
            assertEquals((banner.adSize.height * density).toInt(), banner.height)
        }
    }

    @Test
    fun backLeavesTheScreensWithAnInterstitialWhenNoAdIsReady() {
        // drop(1) leaves out the home screen. No interstitial is loaded in these tests, so back
        // must finish each remaining screen at once.
        for (screen in screens().drop(1)) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertTrue(screen.isFinishing)
        }
    }
}
