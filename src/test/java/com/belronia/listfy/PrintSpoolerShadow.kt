/*
 * Runs PrintManager.print to completion on the calling thread. It records a Job in the shared jobs
 * list, lays the document out for one fixed A4 setup, writes all pages to a fresh temp file,
 * finishes the adapter and returns no PrintJob. Tests then read each job's file, info and pages.
 */
package com.belronia.listfy

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** Plays the print spooler: lays out and writes each document handed to PrintManager.print into a file. */
@Implements(PrintManager::class)
class PrintSpoolerShadow {
    /**
     * info and pages stay null unless the adapter calls back before onLayout or onWrite returns,
     * because nothing waits for later callbacks.
     */
    class Job(val name: String, val adapter: PrintDocumentAdapter, val file: File) {
        var info: PrintDocumentInfo? = null
        var pages: List<PageRange>? = null
    }

    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        val job = Job(printJobName, documentAdapter, File.createTempFile("print", ".pdf"))
        // The job is added before layout, so it is listed even if the adapter throws afterwards.
        jobs.add(job)
        val page = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("default", "default", 300, 300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        documentAdapter.onStart()
        // Old attributes are null, as for a first layout.
        documentAdapter.onLayout(null, page, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                job.info = info
            }
        }, null)
        // Left open: closing a descriptor under Robolectric needs java.io opened to it.
        val destination = ParcelFileDescriptor.open(job.file, ParcelFileDescriptor.MODE_WRITE_ONLY)
        // Every page is asked for, so any subset must come from the adapter's own answer in
        // onWriteFinished.
        documentAdapter.onWrite(arrayOf(PageRange.ALL_PAGES), destination, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(pages: Array<PageRange>) {
                job.pages = pages.toList()
            }
        })
        documentAdapter.onFinish()
        // Callers get null instead of a PrintJob.
        return null
    }

    companion object {
        val jobs = mutableListOf<Job>()
    }
}
