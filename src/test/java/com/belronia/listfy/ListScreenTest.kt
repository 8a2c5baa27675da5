/*
 * Checks the list screen's rows and their actions, and holds helpers that the other tests use.
 * rows runs the main looper for two seconds so RecyclerView animations and layout finish, then
 * reads each row's itemView by adapter position. titles, count and shown read from those views.
 * Ticks are stored in the CHECKED_ITEMS preferences as item names under numeric keys, apart from
 * the list's own list0..listN keys.
 */
package com.belronia.listfy

import android.content.Context
import android.text.Spanned
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ListScreenTest {
    companion object {
        fun rows(list: MainItemListActivity): List<View> {
            AppRun.settle()
            val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
            // Positions run from 0 to itemCount - 1, so the rows come back in the order the
            // adapter shows them.
            return (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
        }

        fun titles(list: MainItemListActivity) = rows(list).map { it.findViewById<TextView>(R.id.title).text.toString() }

        fun count(list: MainItemListActivity) = list.findViewById<TextView>(R.id.myListTitle2).text.toString()

        fun shown(list: MainItemListActivity, id: Int) = list.findViewById<View>(id).visibility == View.VISIBLE
    }

    @Test
    fun storedItemsShowSortedWithCountTitleAndHelp() {
        // The items differ in the case of their first letters. The expected order a, B, c shows
        // that sorting ignores case, and the count title follows the number of items.
        AppRun.store("TODO_LIST", "call Bob", "Buy stamps", "answer mail")
        val list = AppRun.openList(AppRun.launch(), R.id.btnToDoList)
        assertEquals("To Do List", list.findViewById<TextView>(R.id.myListTitle).text.toString())
        assertEquals(listOf("answer mail", "Buy stamps", "call Bob"), titles(list))
        assertEquals("Total Items 3", count(list))
        assertTrue(shown(list, R.id.btnAdd) && shown(list, R.id.btnMoreAction) && !shown(list, R.id.backgroundButton))

        list.findViewById<View>(R.id.btnInfo).performClick()
        val help = ShadowDialog.getLatestDialog() as AlertDialog
        // The help dialog's message is HTML shown as a Spanned.
        assertTrue((help.findViewById<TextView>(android.R.id.message)!!.text as Spanned).startsWith("Your list"))
    }

    @Test
    fun emptyListShowsOnlyTheBackgroundButtonWithItsText() {
        val list = AppRun.openList(AppRun.launch(), R.id.btnWishList)
        assertEquals("Wish List", list.findViewById<TextView>(R.id.myListTitle).text.toString())
        assertEquals("You don't have Wish List yet. Click here to add a list", list.findViewById<TextView>(R.id.backgroundButton).text.toString())
        assertTrue(shown(list, R.id.backgroundButton))
        // With no items, the add button, More Action, the header, the footer and the progress bar
        // are all hidden.
        for (id in listOf(R.id.btnAdd, R.id.btnMoreAction, R.id.layoutHeaderList, R.id.layoutFooterList, R.id.progressBar)) {
            assertTrue(!shown(list, id))
        }
        assertEquals(0, rows(list).size)
    }

    @Test
    fun removingRowsRewritesTheStoredListUntilOnlyTheBackgroundButtonIsLeft() {
        AppRun.store("SHOPPING_LIST", "Milk", "Bread", "Apples")
        val list = AppRun.openList(AppRun.launch())
        val remove = rows(list)[1].findViewById<View>(R.id.btnRemove) // Bread
        remove.performClick()
        // A second tap while the row is going must not remove another item: two rows and two keys
        // remain.
        remove.performClick() // a quick second tap, while the row is going
        assertEquals(listOf("Apples", "Milk"), titles(list))
        assertEquals("Total Items 2", count(list))
        // After a removal, the stored keys are numbered again from list0 in the order shown:
        // Apples, then Milk.
        assertEquals(mapOf("list0" to "Apples", "list1" to "Milk"), list.getSharedPreferences("SHOPPING_LIST", Context.MODE_PRIVATE).all)

        // Row 0 is Apples, then Milk. Removing both empties the stored list and shows the
        // background button in place of Add.
        rows(list)[0].findViewById<View>(R.id.btnRemove).performClick()
        rows(list)[0].findViewById<View>(R.id.btnRemove).performClick()
        assertTrue(shown(list, R.id.backgroundButton) && !shown(list, R.id.btnAdd))
        assertTrue(list.getSharedPreferences("SHOPPING_LIST", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun tickIsStoredAndKeptOnRebindAndTapStrikesTheTextThroughAndBack() {
        AppRun.store("SHOPPING_LIST", "Milk", "Bread")
        val list = AppRun.openList(AppRun.launch())
        val checked = list.getSharedPreferences("CHECKED_ITEMS", Context.MODE_PRIVATE)
        // Rows are sorted Bread, Milk, so row 1 is Milk. Its tick stores the name, and a new
        // screen built from the same intent must show Milk ticked.
        rows(list)[1].findViewById<CheckBox>(R.id.checkBox).performClick() // Milk
        assertEquals(listOf("Milk"), checked.all.values.toList())
        val again = AppRun.open<MainItemListActivity>(list.intent)
        assertEquals(listOf(false, true), rows(again).map { it.findViewById<CheckBox>(R.id.checkBox).isChecked })
        rows(again)[1].findViewById<CheckBox>(R.id.checkBox).performClick()
        // Unticking on the new screen removes the stored entry.
        assertTrue(checked.all.isEmpty())

        // Tapping the text area toggles the strike line over the text: visible after the first
        // tap, gone after the second.
        val row = rows(list)[0]
        row.findViewById<View>(R.id.frameLayoutForTextStroke).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.stroke).visibility)
        row.findViewById<View>(R.id.frameLayoutForTextStroke).performClick()
        assertEquals(View.GONE, row.findViewById<View>(R.id.stroke).visibility)
    }

    @Test
    fun newTickTakesAKeyAboveEveryStoredOne() {
        AppRun.store("SHOPPING_LIST", "Milk", "Bread", "Eggs")
        val list = AppRun.openList(AppRun.launch())
        val checked = list.getSharedPreferences("CHECKED_ITEMS", Context.MODE_PRIVATE)
        // Rows are Bread, Eggs, Milk, so row 1 is Eggs. With keys 10 and 11 already taken, the
        // tick for Eggs must not overwrite either, so all three names survive. The unchanged save
        // from the add screen binds the list again first.
        checked.edit().putString("10", "Milk").putString("11", "Bread").commit() // left by earlier ticks and unticks
        AppRun.addByText(list, R.id.btnAdd, R.id.btnAddByText) { findViewById<View>(R.id.btnSave).performClick() }
        rows(list)[1].findViewById<CheckBox>(R.id.checkBox).performClick() // Eggs
        assertEquals(setOf("Milk", "Bread", "Eggs"), checked.all.values.toSet())
    }

    @Test
    fun untickedRowStaysUntickedWhenTheListIsBoundAgain() {
        AppRun.store("SHOPPING_LIST", "Feta", "avocados")
        val list = AppRun.openList(AppRun.launch())
        fun boxes() = rows(list).map { it.findViewById<CheckBox>(R.id.checkBox) }
        fun saveUnchanged() = AppRun.addByText(list, R.id.btnAdd, R.id.btnAddByText) { findViewById<View>(R.id.btnSave).performClick() }
        // Sorted without regard to case, avocados comes before Feta, so row 0 is avocados. Both
        // are ticked and the list is bound again, then avocados is unticked and the list is bound
        // again. The result must be false, true.
        boxes().forEach { it.performClick() }
        saveUnchanged()
        boxes()[0].performClick() // untick avocados
        saveUnchanged()
        assertEquals(listOf(false, true), boxes().map { it.isChecked })
    }
}
