/*
 * Exercises the More Action panel of a shopping list stored as Milk, bread and Apples: copy,
 * print, share and delete all, plus copy and remove after a cancelled add. moreAction opens the
 * panel with btnMoreAction, taps the action and runs the main looper. Rows are read through
 * ListScreenTest's helpers, and print jobs through the jobs that PrintSpoolerShadow records.
 */
package com.belronia.listfy

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListActionsTest {
    private fun openShoppingList(): MainItemListActivity {
        // The mixed case is on purpose. Plain character order would give Apples, Milk, bread, but
        // the expected order is Apples, bread, Milk, so sorting ignores case.
        AppRun.store("SHOPPING_LIST", "Milk", "bread", "Apples")
        return AppRun.openList(AppRun.launch())
    }

    private fun moreAction(action: Int, list: MainItemListActivity = openShoppingList()): MainItemListActivity {
        list.findViewById<View>(R.id.btnMoreAction).performClick()
        list.findViewById<View>(action).performClick()
        ShadowLooper.idleMainLooper()
        return list
    }

    private fun texts(dialog: Dialog): List<String> {
        val wrapper = dialog.findViewById<LinearLayout>(R.id.layout_wrapper)
        // texts skips children of the dialog's wrapper that are not LinearLayouts. From each row
        // it takes the TextView at index 1.
        return (0 until wrapper.childCount).mapNotNull { (wrapper.getChildAt(it) as? LinearLayout)?.getChildAt(1) as? TextView }
            .map { it.text.toString() }
    }

    private fun clip(list: MainItemListActivity) =
        list.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString().trim().lines().map { it.trim() }

    @Test
    fun copyPutsTheItemsOnTheClipboardOneALine() {
        assertEquals(listOf("Items List", "Apples", "bread", "Milk"), clip(moreAction(R.id.btnCopy)))
    }

    @Test
    fun afterCancellingTheAddScreenCopyGivesTheRowsShownAndRemovingRewritesTheList() {
        val list = openShoppingList()
        // An item is added and then the add screen is cancelled. Copy must still give the three
        // stored rows, and removing row 0 (Apples) must rewrite the preferences from the two that
        // remain.
        AppRun.addByText(list, R.id.btnAdd, R.id.btnAddByText) {
            add("Grease chain")
            findViewById<View>(R.id.btnCancel).performClick()
        }
        assertEquals(listOf("Items List", "Apples", "bread", "Milk"), clip(moreAction(R.id.btnCopy, list)))
        ListScreenTest.rows(list)[0].findViewById<View>(R.id.btnRemove).performClick()
        assertEquals(mapOf("list0" to "bread", "list1" to "Milk"), list.getSharedPreferences("SHOPPING_LIST", Context.MODE_PRIVATE).all)
    }

    @Test
    fun printHandsTheDialogsListToThePrintManagerAsAOnePagePdf() {
        moreAction(R.id.btnPrint)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Shopping List", "Apples", "bread", "Milk", "Total listed Items: 3"), texts(dialog))
        dialog.findViewById<View>(R.id.btnGoPrint).performClick()
        // Besides the job's name and adapter, the test wants a page count of 1, the single range 0
        // to 0, and a written file that starts as a PDF with one page in its page tree.
        val job = PrintSpoolerShadow.jobs.last()
        assertTrue(job.name == "Items List" && job.adapter is ViewPrintAdapter)
        assertEquals(1, job.info!!.pageCount)
        assertEquals("[PageRange[0 - 0]]", job.pages.toString())
        val pdf = job.file.readText()
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 1"))
    }

    @Test
    fun shareSavesAPictureOfTheListAndOffersItAsAPng() {
        val list = moreAction(R.id.btnShare)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnGoShare).performClick()
        val image = File(list.cacheDir, "images/shared_image.png")
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, right after the first signature
        // byte.
        assertEquals("PNG", String(image.readBytes(), 1, 3))
        val chooser = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The share intent is wrapped in a chooser. Its stream is a FileProvider content URI for
        // the image cached under images.
        assertEquals("content://com.mydomain.fileprovider/shared_images/shared_image.png", uri.toString())
    }

    @Test
    fun deleteAllClearsTheListOnYesAndKeepsItOnNo() {
        val list = moreAction(R.id.btnDeleteAll)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(3, ListScreenTest.titles(list).size)
        assertEquals(3, list.getSharedPreferences("SHOPPING_LIST", Context.MODE_PRIVATE).all.size)

        list.findViewById<View>(R.id.btnDeleteAll).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("All listed items removed successfully!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, ListScreenTest.titles(list).size)
        assertTrue(list.getSharedPreferences("SHOPPING_LIST", Context.MODE_PRIVATE).all.isEmpty())
        // Once everything is deleted, the screen falls back to its background button, the same
        // view an empty list shows.
        assertTrue(ListScreenTest.shown(list, R.id.backgroundButton))
    }

    @Test
    fun moreActionOpensOnFirstTapWhenItemsComeBackAfterDeleteAll() {
        val list = moreAction(R.id.btnDeleteAll)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The background button opens the add screen, and saving Tea brings items back. More
        // Action must then show its label and open hiddenLayout2 on the first tap.
        AppRun.addByText(list, R.id.backgroundButton) {
            add("Tea")
            findViewById<View>(R.id.btnSave).performClick()
        }
        val more = list.findViewById<Button>(R.id.btnMoreAction)
        assertEquals("More Action", more.text.toString())
        more.performClick()
        assertTrue(ListScreenTest.shown(list, R.id.hiddenLayout2))
    }
}
