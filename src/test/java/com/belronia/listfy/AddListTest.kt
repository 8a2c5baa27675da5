/*
 * Drives the add screen opened from a shopping list that holds Milk and Bread. It checks adding,
 * editing, deleting, saving back to the list, the refusal of blank and duplicate names, and the
 * cancel and back paths. The row helpers reach into the rows built inside layout_wrapper2 by child
 * index. Each row is a FrameLayout whose first child holds the text at 0, delete at 1 and edit at
 * 2. Its second child is the edit bar, with the input at 0 and save at 2. Saved items are checked
 * as the list0..listN keys of the SHOPPING_LIST preferences.
 */
package com.belronia.listfy

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Types [text] into the add screen's input and presses its Add. */
internal fun AddListActivity.add(text: String) {
    findViewById<EditText>(R.id.input_one).setText(text)
    findViewById<View>(R.id.btnAdd).performClick()
}

@RunWith(RobolectricTestRunner::class)
class AddListTest {
    private lateinit var list: MainItemListActivity

    /**
     * The list is stored before launch, so the add screen starts with two rows. The list activity
     * is kept in a field so that a test can hand the add screen's result back to it.
     */
    private fun openAdd(): AddListActivity {
        AppRun.store("SHOPPING_LIST", "Milk", "Bread")
        list = AppRun.openList(AppRun.launch())
        list.findViewById<View>(R.id.btnAdd).performClick()
        list.findViewById<View>(R.id.btnAddByText).performClick()
        return AppRun.follow(list)
    }

    private fun AddListActivity.row(i: Int) = findViewById<LinearLayout>(R.id.layout_wrapper2).getChildAt(i) as FrameLayout
    private fun AddListActivity.texts() = (0 until findViewById<LinearLayout>(R.id.layout_wrapper2).childCount)
        .map { ((row(it).getChildAt(0) as LinearLayout).getChildAt(0) as TextView).text.toString() }
    private fun AddListActivity.openEdit(i: Int) = (row(i).getChildAt(0) as LinearLayout).getChildAt(2).performClick()
    /** Edit on row [i], then its save with [text]. */
    private fun AddListActivity.edit(i: Int, text: String) {
        openEdit(i)
        saveEdit(i, text)
    }
    private fun AddListActivity.saveEdit(i: Int, text: String) {
        val editBar = row(i).getChildAt(1) as LinearLayout
        (editBar.getChildAt(0) as EditText).setText(text)
        editBar.getChildAt(2).performClick()
    }

    @Test
    fun addEditDeleteAndSaveShowTheNewItemsOnTheList() {
        val add = openAdd()
        // Bread comes before Milk though Milk was stored first, so the add screen shows its rows
        // sorted.
        assertEquals(listOf("Bread", "Milk"), add.texts())
        add.add("Eggs")
        assertEquals("Eggs added successfully", ShadowToast.getTextOfLatestToast())
        // Row 0 is Bread, so it becomes Butter. Milk, now at row 1 after Eggs was added, is then
        // deleted, which leaves Butter and Eggs in that order.
        add.edit(0, "Butter")
        (add.row(1).getChildAt(0) as LinearLayout).getChildAt(1).performClick() // delete Milk
        assertEquals(listOf("Butter", "Eggs"), add.texts())

        add.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // Save must rewrite the preferences from scratch: list0 and list1 in row order, with no
        // key left over from the two stored items.
        assertEquals(mapOf("list0" to "Butter", "list1" to "Eggs"), add.getSharedPreferences("SHOPPING_LIST", Context.MODE_PRIVATE).all)
        // Robolectric does not pass results between activities by itself, so the result is handed
        // to the list screen here before its rows are read.
        shadowOf(list).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        assertEquals(listOf("Butter", "Eggs"), ListScreenTest.titles(list))
        assertEquals("Total Items 2", ListScreenTest.count(list))
    }

    @Test
    fun eachOpenEditBarSavesIntoItsOwnRow() {
        val add = openAdd()
        // Two edit bars are open at once. The save in Bread's bar must write into Bread's row, not
        // into the bar opened last.
        add.openEdit(0) // Bread
        add.openEdit(1) // Milk, left open
        add.saveEdit(0, "Brown bread")
        add.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(mapOf("list0" to "Brown bread", "list1" to "Milk"), add.getSharedPreferences("SHOPPING_LIST", Context.MODE_PRIVATE).all)
    }

    @Test
    fun blankAndDuplicateNamesAreRefused() {
        val add = openAdd()
        val input = add.findViewById<TextInputLayout>(R.id.input_layout_one)
        // Input of only spaces counts as blank. The duplicate check ignores case, both when adding
        // ("milk") and when editing ("MILK"), and the refused edit leaves the rows unchanged.
        add.add("   ")
        assertEquals("Enter the item name", input.error.toString())
        add.add("milk")
        assertEquals("This item is already in the list", input.error.toString())
        add.edit(0, "MILK")
        assertEquals("This item name is a duplicate", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Bread", "Milk"), add.texts())
    }

    @Test
    fun cancelLeftoverTextAndBackWithChanges() {
        var add = openAdd()
        add.findViewById<View>(R.id.btnCancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).resultCode)
        assertTrue(add.isFinishing)

        add = openAdd()
        add.findViewById<EditText>(R.id.input_one).setText("Jam")
        // Text left in the input when Save is pressed brings up the Oops dialog. The screen stays
        // open and nothing is written, so the two stored keys remain.
        add.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("Oops!", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertTitle).text.toString())
        assertFalse(add.isFinishing)
        assertEquals(2, add.getSharedPreferences("SHOPPING_LIST", Context.MODE_PRIVATE).all.size)

        add.add("Jam")
        // Rotating rebuilds the screen from its saved state. Back must still know about the
        // unsaved Jam, so it asks first: Stay keeps the screen and the positive button leaves it.
        add = AppRun.rotate(add)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        add.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        var ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Stay", ask.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Running the main looper lets what the button click posted, such as the dismissal and any
        // finish, happen before isFinishing is read.
        ShadowLooper.idleMainLooper()
        assertFalse(add.isFinishing)
        add.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(add.isFinishing)
    }
}
