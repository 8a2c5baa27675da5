/*
 * Acts as a launch screen with no layout of its own. On each start it registers three launcher
 * shortcuts, sends a visit request when a network is available, opens MainActivity and finishes
 * itself. The visit request is asynchronous, so the activity has already finished before any reply
 * comes back. The reply is ignored on both success and failure. The shortcut list is replaced on
 * every launch rather than appended to.
 */
package com.belronia.listfy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutInfo.Builder
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import cz.msebera.android.httpclient.Header

class FirstSplashLayout : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering the shortcuts on every launch keeps the published set equal to the three
        // defined here.
        createSimpleDynamicShortcut()

        if (isNetworkAvailable(this@FirstSplashLayout)) {
            updateAppVisit()
        }

        startActivity(Intent(
            this@FirstSplashLayout,
            MainActivity::class.java
        ))
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }


    @SuppressLint("ObsoleteSdkInt")
    private fun createSimpleDynamicShortcut() {
        // ShortcutManager and dynamic shortcuts exist only from API 25, so older devices skip this
        // block entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Get an instance of ShortcutManager
            val shortcutManager = getSystemService(
                ShortcutManager::class.java
            )

            // Create an intent for the shortcut
            val shortcutIntent = Intent(
                applicationContext,
                AboutApp::class.java
            )
            shortcutIntent.action = ""

            // Create an intent for the shortcut
            val shortcutIntent2 = Intent(
                applicationContext,
                YosidroidAppList::class.java
            )
            shortcutIntent2.action = ""

            // Need to create a unique id for the short cut
            val shortcut: ShortcutInfo = Builder(this, "about_this_app")
                .setShortLabel("About this App")
                .setLongLabel("Info About this App")
                .setIcon(Icon.createWithResource(this, R.drawable.ic_menu_about_app))
                .setIntent(shortcutIntent)
                .build()

            // Need to create a unique id for the short cut
            val shortcut2: ShortcutInfo = Builder(this, "yosidroid_app_store")
                .setShortLabel("Appmaker in App Store")
                .setLongLabel("Appmaker App List")
                .setIcon(Icon.createWithResource(this, R.drawable.ic_menu_yosidroid_play))
                .setIntent(shortcutIntent2)
                .build()

            // Unlike the other two shortcuts, this one opens a web page in any app that handles
            // the view intent rather than an activity of this app.
            val shortcut3: ShortcutInfo = Builder(this, "second_shortcut")
                .setShortLabel("App Policy")
                .setLongLabel("Appmaker App Policy")
                .setIcon(Icon.createWithResource(this, R.drawable.ic_menu_policy_description))
                .setIntent(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.appmaker.example/apps/policy.php")
                    )
                )
                .build()

            // Add the shortcuts to Shortcut Manager
            shortcutManager.dynamicShortcuts = listOf(shortcut, shortcut2, shortcut3)
        }

    }

    /**
     * Returns true only when the active network reports a Wi-Fi, cellular, Ethernet or Bluetooth
     * transport. No active network, missing capabilities or any other transport gives false.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // getActiveNetwork returns null when the device is offline, so the method stops here with
        // false.
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
            else -> false
        }
    }


    /**
     * Sends a one-way GET whose handlers do nothing, so a failed request is not retried and has no
     * effect on the app.
     */
    fun updateAppVisit() {
        val client = AsyncHttpClient()
        client.get("https://www.appmaker.example/apps/app_visit_count.php?id=6", object :
            AsyncHttpResponseHandler() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>,
                responseBody: ByteArray
            ) {
                // called when response HTTP status is "200 OK"

            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                responseBody: ByteArray?,
                error: Throwable
            ) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        })
    }


}
