package com.belronia.listfy

import android.app.Activity

/**
 * execute() runs doInBackground off the main thread, then onPostExecute on the activity's main
 * thread.
 */
abstract class BackgroundTask(private val activity: Activity) {

    abstract fun doInBackground()

    abstract fun onPostExecute()

    fun execute() {
        Thread {
            doInBackground()
            activity.runOnUiThread { onPostExecute() }
        }.start()
    }
}
