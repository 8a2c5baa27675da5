/*
 * Answers PdfDocument's native calls from memory. Creating a document hands out an id, each
 * finished page raises that id's count, and writing emits a minimal PDF with that many page
 * objects.
 */
package com.belronia.listfy

import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.OutputStream

/**
 * Robolectric has no PDF backend: this plays it for PdfDocument, writing a bare PDF with one empty
 * page for each page that the app started and finished.
 */
@Implements(PdfDocument::class)
class PdfWriterShadow {
    @Implementation
    protected fun nativeCreateDocument(): Long = (pages.size + 1L).also { pages[it] = 0 }

    @Implementation
    protected fun nativeFinishPage(document: Long) {
        // getValue throws for an id that was never created here.
        pages[document] = pages.getValue(document) + 1
    }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val count = pages.getValue(document)
        // Pages take object numbers from 3 on, after the catalog (1) and the page tree (2); with 2
        // pages, Kids reads 3 0 R 4 0 R.
        val kids = (0 until count).joinToString(" ") { "${it + 3} 0 R" }
        val objects = listOf("<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[$kids]/Count $count>>") +
            List(count) { "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>" }
        val pdf = StringBuilder("%PDF-1.4\n")
        objects.forEachIndexed { i, body -> pdf.append("${i + 1} 0 obj $body endobj\n") }
        out.write(pdf.append("trailer <</Root 1 0 R>>\n%%EOF\n").toString().toByteArray())
    }

    @Implementation
    protected fun nativeClose(document: Long) {
    }

    companion object {
        private val pages = mutableMapOf<Long, Int>()

        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long = document
    }
}
