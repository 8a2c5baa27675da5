/*
 * Launches the app and saves a screenshot of its whole window to target/home.png, relative to the
 * working directory. It then prints every visible, non-blank text in the view tree.
 */
package com.belronia.listfy

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.drawToBitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The start (mvn -q test -Pstart): launches the app, writes target/home.png and prints the home screen's texts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val screen = AppRun.launch().window.decorView
        // Runs pending main-thread work so the screen is laid out before it is drawn.
        ShadowLooper.idleMainLooper()
        val png = File("target/home.png")
        // drawToBitmap yields real pixels because the class runs in native graphics mode; PNG
        // ignores the quality of 100.
        png.outputStream().use { screen.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen: " + png.absolutePath)
        texts(screen).forEach { println(it) }
    }

    /**
     * Walks depth first in child order. A hidden view drops its whole subtree, and blank texts are
     * skipped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
