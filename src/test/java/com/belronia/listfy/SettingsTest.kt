/*
 * Checks the settings dialog opened from the home drawer. A chosen radio button is saved as yes or
 * no under my_settings in the SETTINGS preferences and is shown checked when the dialog reopens.
 * Cancel leaves the stored value alone. Saving with nothing chosen still closes the dialog and
 * shows the success toast, but writes nothing.
 */
package com.belronia.listfy

import android.content.Context
import android.view.View
import android.widget.RadioButton
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit makes a new instance for each test, so each test launches its own home screen on first
     * use.
     */
    private val home by lazy { AppRun.launch() }
    /**
     * Read fresh on every access; it is null while nothing has ever been saved.
     */
    private val stored get() = home.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("my_settings", null)

    private fun openSettings(): DialogActivitySettings {
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_settings, 0)
        // The dialog is found as the latest one shown, not by reference, so each call returns the
        // newly opened one.
        return ShadowDialog.getLatestDialog() as DialogActivitySettings
    }

    @Test
    fun choiceIsSavedAndShownAgainAndCancelKeepsIt() {
        var dialog = openSettings()
        dialog.findViewById<RadioButton>(R.id.radioYes).performClick()
        dialog.findViewById<View>(R.id.btnSaveSetting).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("Good! your settings is successful", ShadowToast.getTextOfLatestToast())
        assertEquals("yes", stored)

        dialog = openSettings()
        assertTrue(dialog.findViewById<RadioButton>(R.id.radioYes).isChecked)
        dialog.findViewById<RadioButton>(R.id.radioNo).performClick()
        // Picking No and then cancelling must keep the earlier yes.
        dialog.findViewById<View>(R.id.btnCancelSetting).performClick()
        assertEquals("yes", stored)

        dialog = openSettings()
        dialog.findViewById<RadioButton>(R.id.radioNo).performClick()
        dialog.findViewById<View>(R.id.btnSaveSetting).performClick()
        assertEquals("no", stored)
        // The reopened dialog must reflect the last saved choice.
        assertTrue(openSettings().findViewById<RadioButton>(R.id.radioNo).isChecked)
    }

    @Test
    fun savingWithNothingChosenStoresNothingAndStillCloses() {
        val dialog = openSettings()
        dialog.findViewById<View>(R.id.btnSaveSetting).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("Good! your settings is successful", ShadowToast.getTextOfLatestToast())
        assertNull(stored)
    }
}
