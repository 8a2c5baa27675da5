/*
 * Shows a list of apps by fetching a JSON array over HTTP in a BackgroundTask, turning each entry
 * into HTML table rows, and loading the finished page into a WebView while a progress bar is
 * visible. The page is built in the field dataContent inside doInBackground and read by
 * onPostExecute, so that field is the hand-off between the two. The same activity also hosts an
 * adaptive banner, loaded once after the first layout pass, and an interstitial loaded at start
 * that onBackPressed may show. A custom toolbar title, an options menu and back-key handling
 * complete the screen.
 */
package com.belronia.listfy

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Random
import java.util.Timer

import org.json.JSONException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each back navigation from here (back key, toolbar home, Exit menu item) goes through
 * onBackPressed, so each one gets the same interstitial chance and slide transition.
 */
class YosidroidAppList : AppCompatActivity() {
    /**
     * These fields hold the entry currently being rendered. Each loop pass overwrites them, so
     * after a full parse they hold the last entry's values.
     */
    var appId: String? = null
    var appVersionCode: String? = null
    var appProduct_name: String? = null
    var appPrice: String? = null
    var appGooglePlayUrl: String? = null
    var appSamsungUrl: String? = null
    var appDescription: String? = null
    var appClickCount: String? = null
    var appDateAdded: String? = null
    /**
     * Starts empty and is replaced only after the response parses as a JSON array. If the fetch
     * fails on the first run, the WebView is given an empty page.
     */
    var dataContent = ""
    var timer: Timer? = null
    var font: Typeface? = null
    var font2: Typeface? = null
    var font3: Typeface? = null
    lateinit var mAdView: AdView
    private lateinit var adContainerView: FrameLayout
    private lateinit var adView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // font is applied to the custom toolbar title below.
        font = Typeface.createFromAsset(assets, "Lobster_1.3.otf")
        font2 = Typeface.createFromAsset(assets, "PTN57F.ttf")
        setContentView(R.layout.activity_yosidroid_app_list)

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this) { }

        adContainerView = findViewById(R.id.ad_view_container)

        // The AdView starts with no unit id and no size. loadBanner sets both once the container
        // has been measured.
        adView = AdView(this)
        adContainerView.addView(adView)


        // Global layout callbacks fire on every layout pass and the listener is never removed. The
        // flag makes loadBanner run only on the first pass, when the container width is known and
        // before any second setAdSize.
        adContainerView.viewTreeObserver.addOnGlobalLayoutListener {

            if (!initialLayoutComplete) {
                initialLayoutComplete = true
                loadBanner()
            }
        }
        //AdMob
        //Start Interstitial
        var adRequest = AdRequest.Builder().build()

        // The interstitial is requested once per activity creation. The callback stores or clears
        // mInterstitialAd, which onBackPressed reads, so a back press before loading finishes
        // shows nothing.
        InterstitialAd.load(
            this,
            getString(R.string.google_interstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message ?: "default")
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                }
            })
        // End Interstitial


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        actionBar!!.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        // Showing a custom view with the title hidden replaces the default title with the inflated
        // titleview, which carries the activity's title in the Lobster font.
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.titleview, null)

        v.findViewById<TextView>(R.id.title).text = title
        v.findViewById<TextView>(R.id.title).textSize = 19f
        v.findViewById<TextView>(R.id.title).typeface = font
        v.findViewById<TextView>(R.id.title).setTextColor(Color.WHITE)

        actionBar.customView = v

        webview = findViewById<WebView>(R.id.webview)
        val webSettings = webview!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.defaultFontSize = 20

        // Overview mode together with a wide viewport fits the page to the screen width. Pinch
        // zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webview!!.webChromeClient = WebChromeClient()
        // When offline, no request is made and the WebView keeps whatever the layout gives it.
        if (isDeviceOnline) {
            executeTask()
        }

    }

    /**
     * This property initializer runs at construction, before onCreate, so the flag is false when
     * the layout listener is registered.
     */
    private var initialLayoutComplete = false
    private var mInterstitialAd: InterstitialAd? = null

    private val TAG = "MainItemListActivity"


    var webview: WebView? = null

    var randomGenerator: Random? = null
    var randomInt: Int = 0
    var textviewAppList: TextView? = null

    /**
     * Escapes markup characters and turns null into "". For example, a name of "A<B & C" becomes
     * "A&lt;B &amp; C", so entry text cannot add tags to the page.
     */
    private fun html(value: String?): String = TextUtils.htmlEncode(value.orEmpty())

    private fun link(value: String?): String {
        val url = value.orEmpty().trim()
        return if (Uri.parse(url).scheme.equals("javascript", ignoreCase = true)) "#" else html(url)
    }

    /**
     * Shows the progress bar, builds the page in the task and hides the bar in onPostExecute,
     * whether or not loading succeeded.
     */
    fun executeTask() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE

        object : BackgroundTask(this@YosidroidAppList) {
            override fun doInBackground() {
                val webService = StringBuilder()
                try {
                    // Create URL
                    val endpoint =
                        URL("https://www.applist.example/apps/app_list.php?")
                    val myConnection = endpoint.openConnection() as HttpURLConnection
                    myConnection.requestMethod = "GET"

                    val `in` =
                        BufferedReader(InputStreamReader(myConnection.inputStream))

                    var line: String?
                    try {
                        // readLine drops line terminators, so the body is joined without newlines.
                        // This does not affect JSON parsing.
                        while (`in`.readLine().also { line = it } != null) {
                            webService.append(line)
                        }
                    } finally {
                        // Closed on every path, so a read that fails midway does not keep the socket.
                        `in`.close()
                        myConnection.disconnect()
                    }

                } catch (ex: MalformedURLException) {
                    // Network failures are only logged. webService may then be empty or partial,
                    // and the JSON parse below throws, leaving dataContent as it was.
                    ex.printStackTrace()


                } catch (ex: IOException) {
                    ex.printStackTrace()

                }
                try {


                    // The whole body must be a top-level JSON array. An object or an empty body
                    // throws JSONException, which the catch at the end handles.
                    val jsonResponse = JSONArray(webService.toString())


                    // dataContent is reset here, so a repeated run starts a fresh document, but
                    // only after the response has parsed.
                    dataContent =
                        "<!DOCTYPE html PUBLIC \'-//W3C//DTD XHTML 1.0 Transitional//EN\'" +
                                "'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'><html xmlns='http://www.w3.org/1999/xhtml'><head>" +
                                "<meta name='viewport' content='width=device-width, user-scalable=yes' />" +
                                "<meta content='text/html; charset=utf-8' http-equiv='Content-Type' />" +
                                "<style type='text/css'>" +
                                "@font-face {" +
                                "font-family: MyFont;" +
                                "src: url('file:///android_asset/fonts/thinner_font.ttf')" +
                                "}" +
                                "body {" +
                                "background-image: linear-gradient(to right, SkyBlue, ivory);" +
                                "font-family: MyFont;" +
                                "font-size: medium;" +
                                "text-align: justify;" +
                                "}" +
                                "</style></head><body>" +
                                "<div style='margin-left:0px'><table style='width:100%'>"


                    // getJSONObject throws if an element is not an object. Rendering then stops
                    // with the table unclosed, and the page shows the entries built so far.
                    for (i in 0 until jsonResponse.length()) {
                        // optString gives "" for an absent key, so one incomplete entry does not
                        // end the loop.
                        val eachJson: JSONObject = jsonResponse.getJSONObject(i)
                        appId = eachJson.optString("id")
                        appVersionCode = eachJson.optString("version_code")
                        appProduct_name = eachJson.optString("product_name")
                        appPrice = eachJson.optString("price")
                        appGooglePlayUrl = eachJson.optString("google_play_links")
                        appSamsungUrl = eachJson.optString("samsung_apps_links")
                        appDescription = eachJson.optString("description")
                        appClickCount = eachJson.optString("click_count")
                        appDateAdded = eachJson.optString("date_added")

                        //**************Using HTML/CSS for structuring all the presented values ********************************
                        //app image, name and price//
                        dataContent = dataContent +
                                "<tr><td><div><div><img src=\'https://www.applist.example/app_images/" + html(Uri.encode(appId)) + ".png\'  style='width:100px; height:100px; float: left; padding-right:20px;'></div>" +
                                "" +
                                "<div><p><font size='2' color='black'><b>" + html(appProduct_name) + "</b></font><br><br><font size='1' color='gray'>" + html(appPrice) + "</font></p></div></div></td></tr>"
                        //for description//
                        dataContent = dataContent +
                                "<tr><td><p style='padding-top:0px; padding-bottom:0px; padding-right:0px'><font size='2'>" + html(appDescription) + "</font></p></td></tr>"
                        //for store links//
                        dataContent = dataContent +
                                "<tr><td><div style='width: 100%; overflow: hidden'><div style='width: 45%; float: left'>" +
                                "<a href=\'" + link(appSamsungUrl) + "\'><img src=\'https://www.applist.example/app_images/samsung_app_budge.png\' alt=\'Available on Samsung Galaxy Apps\' style=\'max-width: 100%; height: auto;\'></a>" +
                                "</div><div style='margin-left: 55%; visibility: visible'>" +
                                "<a href=\'" + link(appGooglePlayUrl) + "\'><img src=\'https://www.applist.example/app_images/google_play_budge.png\' alt=\'Get it on Google Play\' style=\'max-width: 100%; height: auto;\'></a>" +
                                "</div></div></div></td></tr>"

                        //separator between apps//
                        dataContent = dataContent +
                                "<tr><td><hr style='display: block; margin-top: 0.5em; margin-bottom: 0.5em; border-width: 2px;'></td></tr>"
                    }

                    // The footer and closing tags are appended only when every entry parsed
                    // without an exception.
                    dataContent = dataContent +
                            "<tr><td><p style='text-align:center; padding-top:0px; padding-bottom:0px; padding-right:0px'><font size='0'>Sample Links<br>&copy;Copyright 2019. All rights reserved  </font></p></td></tr>"
                    dataContent = dataContent +
                            "<tr><td><hr style='display: block; margin-top: 0.5em; margin-bottom: 0.9em; border-width: 2px;'></td></tr>"
                    dataContent = dataContent +
                            "</table></div></body></html>"

                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }

            }

            override fun onPostExecute() {
                // With a null base URL the page loads at about:blank. It can still show the remote
                // images because their URLs are absolute.
                webview!!.loadDataWithBaseURL(null, dataContent, "text/html", "utf-8", null)
                progressBar.visibility = View.INVISIBLE
            }
        }.execute()
    }

    /**
     * The back key is routed to onBackPressed, so the ad chance and transition apply. Returning
     * true stops the default handling from running a second time.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
    override fun onBackPressed() {
        // nextInt(100) gives 0 to 99, and the test below passes for 0 to 70. That is 71 of the 100
        // values, so about a 71% chance per press.
        randomGenerator = Random()
        //generate number between 0 and 99
        randomInt = randomGenerator!!.nextInt(100)
        //if number is at most 70 then show ad
        if (randomInt <= 70) {
            if (mInterstitialAd != null) {
                // show returns at once. super.onBackPressed then finishes the activity, and the ad
                // appears over whatever screen is next.
                mInterstitialAd?.show(this)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }

        }
        super.onBackPressed()
        // Applies the left-push slide animation as this activity finishes.
        overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out)
    }

    //////AdMob
    public override fun onResume() {
        super.onResume()
        // The banner's pause and resume follow the activity's. adView is assigned in onCreate, so
        // it is already set before either callback runs.
        adView.resume()
    }

    public override fun onPause() {
        adView.pause()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the banner before the activity is torn down.
        adView.destroy()
        randomGenerator= null
        super.onDestroy()
    }

    private val isDeviceOnline: Boolean
        get() {
            val connMgr =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no default network, which counts as offline.
            val networkInfo = connMgr.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

    /** Called to load the ad banner in the activity */
    private fun loadBanner() {

        // The unit id and size must both be set before loadAd. The SDK allows an AdView's size to
        // be set only once, which the layout flag ensures.
        adView.adUnitId = getString(R.string.google_banner)

        // Determine the screen width (less decorations) to use for the ad width.
        var outMetrics = DisplayMetrics()
        val density: Float
        // On API 30 and above, metrics come from the system resources rather than the deprecated
        // default display. Either branch yields the display density used below.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
        {
            outMetrics = Resources.getSystem().displayMetrics
            density = outMetrics.density
        }
        else
        {
            windowManager.defaultDisplay.getMetrics(outMetrics)

            density = outMetrics.density

        }

        // Uses the container's measured width in pixels, which already excludes the space taken by
        // its parent's decorations.
        var adWidthPixels = adContainerView.width.toFloat()
        // Fall back to the screen width if the container has no width yet
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp for the adaptive size: a 1080 px wide container at density 2.75
        // gives 392 dp, since 392.7 is truncated.
        var adWidth = (adWidthPixels / density).toInt()


        // Get adaptive ad size and return for setting on the ad view.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth))

        // Load the adaptive ad.
        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)
    }

    ////AdMob

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates map_menu. Returning true makes the menu visible.
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.map_menu, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //handle back button's click listener

        if (item.itemId == android.R.id.home) {
            // onBackPressed already requests the left-push animation. This second call replaces it
            // with the right-push one for the toolbar's home arrow.
            onBackPressed()
            //***********************Change Screen Transition Direction********************************
            overridePendingTransition(R.anim.right_push_in, R.anim.right_push_out)


        }

        // The home id matches no branch below, so after the back handling the method falls through
        // to return false.
        when (item.itemId) {
            R.id.share -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download the app from the link below")
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.timeweather.worldtimeweather&hl=en"
                )
                // The chooser lets the user pick a sharing app for a fixed subject line and store
                // link.
                val shareIntent =
                    Intent.createChooser(sendIntent, "Select one of the following Applications to share this App")
                startActivityForResult(shareIntent, 1)

            }
            // Exit behaves exactly like back, including the chance of an interstitial.
            R.id.exit -> onBackPressed()
            R.id.about -> startActivity(Intent(this, AboutApp::class.java))

            R.id.applist -> {
                // Starts a new copy of this same activity on top of the current one, which fetches
                // the list again.
                startActivity(Intent(this, YosidroidAppList::class.java))
                //************Animated for Right Screen Direction
                overridePendingTransition(R.anim.right_push_in, R.anim.right_push_out)
            }
        }
        return false
    }
}
