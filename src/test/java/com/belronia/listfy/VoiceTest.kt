/*
 * Exercises adding items by voice to a list that already holds Milk, with Robolectric's speech
 * recognizer shadow delivering results and errors. A mic press starts listening, and results
 * triggered after release reach the screen. Each heard result is kept or dropped with the add and
 * not-add buttons. Save returns the rows in a LIST extra, cancel returns nothing, and back after
 * an add asks before leaving.
 */
package com.belronia.listfy

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    /**
     * Every test starts here. A speech service is installed before the list opens, the list is
     * seeded with one item, and the voice button must be visible before it is tapped.
     */
    private fun openVoice(): VoiceRecognitionActivity {
        AppRun.installSpeechService()
        AppRun.store("SHOPPING_LIST", "Milk")
        val list = AppRun.openList(AppRun.launch())
        list.findViewById<View>(R.id.btnAdd).performClick()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.btnAddBySpeech).visibility)
        list.findViewById<View>(R.id.btnAddBySpeech).performClick()
        return AppRun.follow(list)
    }

    private fun VoiceRecognitionActivity.speak(vararg heard: String) {
        val mic = findViewById<View>(R.id.button)
        // The latest recognizer is fetched only after the press. Its non-null last intent shows
        // that listening was started on it.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertNotNull(recognizer.lastRecognizerIntent)
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Results arrive after release, in the order they are given.
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*heard)) })
    }

    /**
     * Each row must be a LinearLayout whose first child is the item's TextView; any other shape
     * fails the casts.
     */
    private fun VoiceRecognitionActivity.rows() = findViewById<LinearLayout>(R.id.layout_speechList).let { rows ->
        (0 until rows.childCount).map { ((rows.getChildAt(it) as LinearLayout).getChildAt(0) as TextView).text.toString() }
    }

    private fun VoiceRecognitionActivity.message() = findViewById<TextView>(R.id.textViewMessage).text.toString()

    @Test
    fun heardItemsAreAddedOrSkippedThenSaved() {
        val voice = openVoice()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(voice).lastRequestedPermission.requestedPermissions.toList())
        // The grant is delivered to the activity directly, with request code 1.
        voice.onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast())

        voice.speak("Oranges", "oranges juice")
        // Of two results, only the first is offered.
        assertEquals("Oranges", voice.message())
        assertEquals(View.VISIBLE, voice.findViewById<View>(R.id.llForAddNotAdd).visibility)
        voice.findViewById<View>(R.id.btnAddSpeech).performClick()
        voice.speak("Tea")
        voice.findViewById<View>(R.id.btnNotAddSpeech).performClick()
        // Tea was declined, so only the added Oranges joins the seeded Milk.
        assertEquals(listOf("Milk", "Oranges"), voice.rows())

        voice.findViewById<View>(R.id.btnSaveSpeech).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(voice).resultCode)
        assertEquals(listOf("Milk", "Oranges"), shadowOf(voice).resultIntent.getStringArrayListExtra("LIST"))
    }

    @Test
    fun backAfterAnAddAndARotationAsksBeforeLeaving() {
        var voice = openVoice()
        voice.speak("Tea")
        voice.findViewById<View>(R.id.btnAddSpeech).performClick()
        // Rotation replaces the activity, and the added row must survive it.
        voice = AppRun.rotate(voice)
        assertEquals(listOf("Milk", "Tea"), voice.rows())
        // Back is sent through onKeyDown. After an add, it must show a dialog offering Stay and
        // leave the activity running.
        voice.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Stay", ask.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        assertFalse(voice.isFinishing)
    }

    @Test
    fun recognizerErrorShowsItsMessageAndInfoAndCancelWork() {
        val voice = openVoice()
        // Only the press is sent: the error arrives while still listening, with no release.
        voice.findViewById<View>(R.id.button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals("No match. Try Again!", voice.message())
        // The error text goes both to the message line and to a toast.
        assertEquals("No match. Try Again!", ShadowToast.getTextOfLatestToast())

        voice.findViewById<View>(R.id.btnInfo).performClick()
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(info.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Add by voice"))

        voice.findViewById<View>(R.id.btnCancelSpeech).performClick()
        // Cancel finishes with RESULT_CANCELED and sets no result list.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(voice).resultCode)
        assertTrue(voice.isFinishing)
    }
}
