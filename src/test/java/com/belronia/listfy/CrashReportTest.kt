/*
 * Checks that an uncaught crash is stored under "error" in the ERROR_REPORT preferences and then
 * passed to the handler that was the default before. On the application's next start, the stored
 * report is posted to the server together with a name holding the version, and the stored error is
 * cleared.
 */
package com.belronia.listfy

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    @Test
    fun crashIsSavedThenPostedOnTheNextStartAndCleared() {
        StubServer.start()
        val app = AppRun.app as MyApplication
        val crash = IllegalStateException("list broke")
        var passedOn: Throwable? = null
        val system = Thread.UncaughtExceptionHandler { _, e -> passedOn = e } // the system's, which ends the process
        Thread.setDefaultUncaughtExceptionHandler(system)
        app.onCreate()
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, crash)
        assertSame(crash, passedOn)
        val saved = app.getSharedPreferences("ERROR_REPORT", Context.MODE_PRIVATE)
        assertTrue(saved.getString("error", "")!!.contains("IllegalStateException: list broke"))

        val before = StubServer.crashReports.size
        // The default handler is reset before the second onCreate, so the app wraps the system's
        // handler again rather than its own earlier one.
        Thread.setDefaultUncaughtExceptionHandler(system)
        app.onCreate() // the application's next start, in a new process
        // The report is posted off the main thread, so the test polls until the server has
        // recorded one more report.
        AppRun.waitFor { StubServer.crashReports.size > before }
        val report = StubServer.crashReports.last()
        assertTrue(report["error"]!!.contains("IllegalStateException: list broke"))
        assertTrue(report["name"]!!.contains("App Version Name: 1.0.14-R"))
        assertNull(saved.getString("error", null))
    }
}
