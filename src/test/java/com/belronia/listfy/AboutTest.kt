/*
 * Checks that the About screen shows its HTML as styled text, reached both from the home screen's
 * menu and from the add screen's menu. assertStyledAbout wants a Spanned with the expected
 * wording, no leftover paragraph tags and at least one StyleSpan. Raw markup shown as plain text
 * fails it, and so does text stripped of all styling.
 */
package com.belronia.listfy

import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private fun assertStyledAbout(about: AboutApp) {
        val text = about.findViewById<TextView>(R.id.textView1).text as Spanned
        assertTrue(text.contains("Listfy keeps four lists") && !text.contains("<p>"))
        assertTrue(text.getSpans(0, text.length, StyleSpan::class.java).isNotEmpty())
    }

    @Test
    fun aboutShowsTheHtmlAsStyledTextFromTheMenuAndByItsAction() {
        val home = AppRun.launch()
        shadowOf(home).clickMenuItem(R.id.about)
        assertStyledAbout(AppRun.follow(home))

        // Nothing is stored for the basic list in this test, so the list screen offers only its
        // background button, and that button opens the add screen.
        home.findViewById<View>(R.id.btnBasicList).performClick()
        val list = AppRun.follow<MainItemListActivity>(home)
        list.findViewById<View>(R.id.backgroundButton).performClick()
        val add = AppRun.follow<AddListActivity>(list)
        shadowOf(add).clickMenuItem(R.id.about) // by the action com.belronia.listfy.ABOUTAPP
        assertStyledAbout(AppRun.follow(add))
    }
}
