/*
 * Renders a LinearLayout, or a visible sibling that replaces it when it is hidden, into a bitmap
 * and draws that bitmap scaled and centred onto one PDF page for the print framework. onLayout
 * creates the PrintedPdfDocument from the new attributes and reports one page. onWrite draws into
 * that document, writes it to the destination, then closes and clears it, so each write needs a
 * layout before it. getBitmapFromView sizes the bitmap by view type and paints the background
 * first.
 */
package com.belronia.listfy

import android.annotation.SuppressLint
import android.content.ContentValues.TAG
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.recyclerview.widget.RecyclerView

import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

//prints the given layout as a single-page pdf.
class ViewPrintAdapter(context: Context,linearLayout: LinearLayout) : PrintDocumentAdapter() {
    private val mContext:Context=context
    private val mView:LinearLayout=linearLayout
    private var mDocument: PrintedPdfDocument? = null

    @SuppressLint("SuspiciousIndentation")
    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal,
        callback: PrintDocumentAdapter.LayoutResultCallback, extras: Bundle?
    ) {
            // The document is rebuilt on each layout, before the cancellation check; a null
            // newAttributes throws here.
            mDocument = PrintedPdfDocument(mContext,newAttributes!!)

        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }

            val builder = PrintDocumentInfo.Builder("listed_items.pdf").setContentType(
                PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1)
            val info = builder.build()
            // Passing true reports changed content, so the framework requests a new write.
            callback.onLayoutFinished(info, true)


    }

    override fun
            onWrite(
        pages: Array<PageRange>?,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?,
        callback: PrintDocumentAdapter.WriteResultCallback
    ) {

        // Only page 0 is produced, whatever ranges are requested; this throws if no layout has
        // created a document since the last write.
        val page = mDocument!!.startPage(0)


      val content: Bitmap = getBitmapFromView(mView)

        mView.draw(Canvas(content))

        // contentRect takes the bitmap's size, which differs from mView's when a hidden mView was
        // swapped for a sibling or a RecyclerView was measured taller.
        val contentRect = Rect(0, 0, content.width, content.height)
        val pageCanvas: Canvas = page.canvas

        var pdfPageWidth = pageCanvas.width
        var pdfPageHeight=pageCanvas.height

        //scale so the content fits on the page
        val scale=Math.min(pdfPageWidth.toFloat() / contentRect.width(), pdfPageHeight.toFloat() / contentRect.height())
        //center the scaled content on the page
        val dx = pdfPageWidth/2f- (contentRect.width() * scale / 2f)
        // With those numbers dx = 306 - 213.8 ≈ 92.2 and dy = 0, so the content is centred
        // horizontally.
        val dy = pdfPageHeight/2f- (contentRect.height() * scale / 2f)

        val dest = RectF(dx,dy,
            (dx +(contentRect.width()) *scale) ,((dy+contentRect.height()*scale)))

        pageCanvas.drawBitmap(content, contentRect, dest, null)
        mDocument!!.finishPage(page)

        // The finally block closes and clears the document after both success and failure, so a
        // later onWrite needs a fresh onLayout.
        try {
            mDocument!!.writeTo(FileOutputStream(destination.fileDescriptor))
        } catch (e: IOException) {
            callback.onWriteFailed(e.toString())
            return
        } finally {
            mDocument!!.close()
            mDocument = null
        }
        // Reports the single page 0 as written.
        callback.onWriteFinished(arrayOf(PageRange(0, 0)))
    }

    @SuppressLint("LongLogTag")
    private fun getBitmapFromView(view: View):Bitmap {
        var frameView = view
        // A hidden view has nothing to draw, so a visible sibling found by getNextView is captured
        // instead.
        if (frameView.visibility != View.VISIBLE) {
            frameView=getNextView(frameView)
            Log.d(TAG,"New view id: ${frameView.id}")
        }
        val returnedBitmap:Bitmap = when(frameView) {
            is ScrollView -> {
                // The bitmap takes the size of the ScrollView's first child rather than its
                // visible viewport.
                val v = frameView.getChildAt(0)
                Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            }

            is RecyclerView -> {
                // Measuring with the current width fixed and the height unspecified gives the
                // height the list asks for without a limit, which can exceed its on-screen height.
                frameView.measure(
                    View.MeasureSpec.makeMeasureSpec(frameView.width,
                        View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                Bitmap.createBitmap(
                    frameView.width,
                    frameView.measuredHeight,
                    Bitmap.Config.ARGB_8888
                )

            }

            else -> {
                // createBitmap throws IllegalArgumentException if the view has zero width or
                // height, such as a view that has not been laid out yet.
                Bitmap.createBitmap(frameView.width, frameView.height, Bitmap.Config.ARGB_8888)
            }

        }

        val canvas = Canvas(returnedBitmap)
        // The background is painted first, or white when there is none, so transparent areas do
        // not stay transparent in the PDF.
        val bgDrawable = frameView.background //if the view has no background this is null
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }

        frameView.draw(canvas)

        return returnedBitmap
    }

    @SuppressLint("LongLogTag")
    private fun getNextView(view:View): View {
        // returns the last visible sibling that comes after the given view, or the view itself
        var v=view
        // A view whose parent is not a ViewGroup is returned unchanged.
        if (v.parent != null && v.parent is ViewGroup) {
            val p = (v.parent as ViewGroup)
            var result = false
            for (i in 0 until p.childCount) {
                val nv = p.getChildAt(i)
                if (result && nv.visibility == View.VISIBLE) {
                    Log.d(
                        TAG,
                        String.format(
                            Locale.ENGLISH,
                            "CHILD: %s : %s",
                            nv.javaClass.simpleName,
                            nv.id
                        )
                    )
                    v = nv
                }
                // The first id match turns on result. Because v then follows each later visible
                // sibling, this comparison keeps matching the newly chosen child.
                if (nv.id == v.id) {
                    result = true
                }
            }
        }
        return v
    }
}
