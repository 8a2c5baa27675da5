/*
 * Opens the app list screen from the home menu and reads the HTML that the screen loads into its
 * WebView. The page arrives only after the server's answer comes back on another thread, so
 * waitFor polls until loadDataWithBaseURL has been called. Then it checks the page's content, and
 * that the screen stays open when the answer is not a list or the server is down.
 */
package com.belronia.listfy

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppListTest {
    private fun openAppList(beforeOpening: () -> Unit = {}): Pair<YosidroidAppList, String> {
        val home = AppRun.launch()
        beforeOpening()
        shadowOf(home).clickMenuItem(R.id.applist)
        val screen = AppRun.follow<YosidroidAppList>(home)
        val webView = shadowOf(screen.findViewById<WebView>(R.id.webview))
        AppRun.waitFor { webView.lastLoadDataWithBaseURL != null }
        return screen to webView.lastLoadDataWithBaseURL.data
    }

    @Test
    fun pageHoldsEachAppOfTheServerWithMarkupAsText() {
        // The expected strings show the server's text escaped: ampersands and angle brackets come
        // out as entities, so markup sent by the server appears as text, not as tags.
        val page = openAppList().second
        for (text in listOf("Pocket Notes", "Free", "Notes &amp; reminders that stay on your phone.", "Quick Workout", "$0.99",
            "Workouts of &lt;10 minutes with a &lt;b&gt;timer&lt;/b&gt;.",
            "href='https://play.google.com/store/apps/details?id=com.example.workout'",
            "href='https://galaxystore.samsung.com/detail/com.example.notes'",
            "https://www.applist.example/app_images/2.png")) {
            assertTrue(text, page.contains(text))
        }
    }

    @Test
    fun screenStaysUpWhenTheAnswerIsNoListOrTheServerIsDown() {
        // A temporary HTML file is served in place of the JSON list. The served path is put back
        // in finally, so later tests get the real list.
        val notAList = File.createTempFile("app_list", ".html").apply { writeText("<html>Service unavailable</html>") }
        val served = StubServer.appList
        StubServer.appList = notAList.toPath()
        try { // not a JSON array
            val (screen, page) = openAppList()
            assertEquals("", page)
            assertFalse(screen.isFinishing)
        } finally {
            StubServer.appList = served
        }
        try { // the server down
            // The server is stopped after home has started but before the menu click, so only the
            // app list's request meets a dead server. In both failure cases the page is empty and
            // the screen stays open.
            val (screen, page) = openAppList { StubServer.stop() }
            assertEquals("", page)
            assertFalse(screen.isFinishing)
        } finally {
            StubServer.start()
        }
    }
}
