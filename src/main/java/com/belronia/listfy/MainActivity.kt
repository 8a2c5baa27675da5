/*
 * Drives the app's start screen: it opens one of four list screens, shows per-list help panels,
 * hosts an adaptive banner ad and a navigation drawer, and reports connectivity changes with short
 * toasts. onCreate wires everything once: the network-monitor callback, the banner (loaded only
 * after the first layout pass), the toolbar and drawer toggle, and handlers for the list, help,
 * close and exit buttons. The lifecycle methods pair up around shared state: onPause and onResume
 * pause and resume the banner, onResume registers the monitor that onStop unregisters, and
 * onDestroy releases the ad. Drawer and options-menu items route to shared helpers such as
 * shareApp, and the drawer's rate item chooses a review dialog from the installer's package name.
 */
package com.belronia.listfy

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.navigation.NavigationView

import java.util.Random

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var adView: AdView
    lateinit var mAdView: AdView
    private lateinit var adContainerView: FrameLayout
    /**
     * Set on the first global layout callback. The listener is never removed, so this flag turns
     * every later layout pass into a no-op and the banner loads exactly once.
     */
    private var initialLayoutComplete = false
    private val networkMonitor = NetworkMonitorUtil(this)
    /**
     * True after a lost-connection report, so a connected toast appears only on recovery. Example:
     * a false report toasts and sets it; the next Wifi report toasts once and clears it; further
     * Wifi reports only log.
     */
    private var isDisconnected = false
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Assigned to this activity in onCreate. The rate item dereferences it with !!, which relies
     * on onCreate having already run.
     */
    var context: Context? = null

    var font: Typeface? = null
    var font2: Typeface? = null
    var font3: Typeface? = null
    var randomGenerator: Random? = null
    var randomInt = 0

    private lateinit var drawer: DrawerLayout
    private lateinit var topLayout1:RelativeLayout
    private lateinit var topLayout2:RelativeLayout
    private lateinit var topLayout3:RelativeLayout
    private lateinit var topLayout4:RelativeLayout
    private lateinit var textView1:TextView
    private lateinit var textView2:TextView
    private lateinit var textView3:TextView
    private lateinit var textView4:TextView
    private lateinit var btnBasicList:Button
    private lateinit var btnShoppingList:Button
    private lateinit var btnToDoList:Button
    private lateinit var btnWishList:Button
    private lateinit var btnBasicListHelp:ImageButton
    private lateinit var btnShoppingListHelp:ImageButton
    private lateinit var btnToDoListHelp:ImageButton
    private lateinit var btnWishListHelp:ImageButton
    private lateinit var btnExitApp:Button

    private var TAG = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_main)
        // runOnUiThread posts the body to the main thread, or runs it at once if already there.
        // This means the toasts and the isDisconnected flag are only touched from the UI thread.
        networkMonitor.result = { isAvailable, type ->
            runOnUiThread {
                when (isAvailable) {
                    true -> {
                        // Connection types other than Wifi and Cellular are accepted silently.
                        // They produce no toast and no log, and isDisconnected keeps its value.
                        when (type) {
                            ConnectionType.Wifi -> {
                                if (isDisconnected){
                                    Toast.makeText(applicationContext, "Device connected to Wifi network", Toast.LENGTH_SHORT).show()
                                    isDisconnected = false
                                }
                                Log.i("NETWORK_MONITOR_STATUS", "Wifi Connection")
                            }
                            ConnectionType.Cellular -> {
                                if (isDisconnected){
                                    Toast.makeText(applicationContext, "Device connected to Cellular network", Toast.LENGTH_SHORT).show()
                                    isDisconnected = false
                                }
                                Log.i("NETWORK_MONITOR_STATUS", "Cellular Connection")
                            }
                            else -> { }
                        }
                    }
                    // Every unavailable report shows a toast, repeated ones included, because the
                    // flag is only set here and never checked first.
                    false -> {
                        isDisconnected = true
                        Toast.makeText(applicationContext, "No Network Connection", Toast.LENGTH_SHORT).show()
                        Log.i("NETWORK_MONITOR_STATUS", "No Connection")
                    }
                }
            }
        }
        // The completion callback is empty, so nothing waits for initialization. The banner
        // request is started separately by the layout listener through loadBanner.
        MobileAds.initialize(this) {}
        adContainerView = findViewById(R.id.ad_view_container)
        adView = AdView(this)
        // The AdView is created in code and added empty. Its unit ID and size are assigned later
        // in loadBanner, and both must be set before loadAd is called.
        adContainerView.addView(adView)
        // The banner size depends on the container width, so load it after the first layout pass
        adContainerView.viewTreeObserver.addOnGlobalLayoutListener {
            if (!initialLayoutComplete) {
                initialLayoutComplete = true
                loadBanner()
            }
        }

        drawer = findViewById(R.id.drawer_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.app_name)
        // Runs after setSupportActionBar and the title assignment, so the toolbar's title text
        // view already exists and can be found by its text.
        centerTitle()
        // The toggle links the drawer to the toolbar's navigation icon. Its two overrides only
        // defer to the base class.
        val toggle: ActionBarDrawerToggle = object: ActionBarDrawerToggle(
            this@MainActivity,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
            }
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }
        }
        toggle.isDrawerIndicatorEnabled = true
        drawer.addDrawerListener(toggle)
        // syncState runs after the listener is added, so the indicator matches whether the drawer
        // starts open or closed.
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        navigationView.setNavigationItemSelectedListener(this)

        topLayout1 = findViewById(R.id.topLayout1)
        topLayout2 = findViewById(R.id.topLayout2)
        topLayout3 = findViewById(R.id.topLayout3)
        topLayout4 = findViewById(R.id.topLayout4)
        textView1 = findViewById(R.id.textView1)
        textView2 = findViewById(R.id.textView2)
        textView3 = findViewById(R.id.textView3)
        textView4 = findViewById(R.id.textView4)
        // Each help string resource holds HTML. It is rendered to styled text through fromHtml
        // before being set on its panel's TextView.
        val basicHelpText = getString(R.string.basic_list_help_html)
        textView1.text = fromHtml(basicHelpText)
        val shoppingHelpText = getString(R.string.shopping_list_help_html)
        textView2.text = fromHtml(shoppingHelpText)
        val todoHelpText = getString(R.string.todo_list_help_html)
        textView3.text = fromHtml(todoHelpText)
        val wishHelpText = getString(R.string.wish_list_help_html)
        textView4.text = fromHtml(wishHelpText)

        btnBasicList = findViewById(R.id.btnBasicList)
        btnBasicList.setOnClickListener{
            val intent = Intent(this, MainItemListActivity::class.java)
            intent.putExtra("list_name","BASIC_LIST")
            startActivity(intent)
        }
        btnShoppingList = findViewById(R.id.btnShoppingList)
        btnShoppingList.setOnClickListener{
            val intent = Intent(this, MainItemListActivity::class.java)
            intent.putExtra("list_name","SHOPPING_LIST")
            startActivity(intent)
        }
        btnToDoList = findViewById(R.id.btnToDoList)
        btnToDoList.setOnClickListener{
            val intent = Intent(this, MainItemListActivity::class.java)
            intent.putExtra("list_name","TODO_LIST")
            startActivity(intent)
        }
        btnWishList = findViewById(R.id.btnWishList)
        btnWishList.setOnClickListener{
            val intent = Intent(this, MainItemListActivity::class.java)
            intent.putExtra("list_name","WISH_LIST")
            startActivity(intent)
        }

        btnBasicListHelp = findViewById(R.id.btnQuestionBasic)
        // Each question button shows its own help panel and hides the other three, so at most one
        // panel is visible at a time. Each X button hides all four through hideVisibility.
        btnBasicListHelp.setOnClickListener{
            topLayout1.visibility = View.VISIBLE
            topLayout2.visibility = View.GONE
            topLayout3.visibility = View.GONE
            topLayout4.visibility = View.GONE
        }
        val btnX1 = findViewById<ImageButton>(R.id.btnXout1)
        btnX1.setOnClickListener{
            hideVisibility()
        }
        btnShoppingListHelp = findViewById(R.id.btnQuestionShopping)
        btnShoppingListHelp.setOnClickListener{
            topLayout1.visibility = View.GONE
            topLayout2.visibility = View.VISIBLE
            topLayout3.visibility = View.GONE
            topLayout4.visibility = View.GONE
        }
        val btnX2 = findViewById<ImageButton>(R.id.btnXout2)
        btnX2.setOnClickListener{
            hideVisibility()
        }
        btnToDoListHelp = findViewById(R.id.btnQuestionTodo)
        btnToDoListHelp.setOnClickListener{
            topLayout1.visibility = View.GONE
            topLayout2.visibility = View.GONE
            topLayout3.visibility = View.VISIBLE
            topLayout4.visibility = View.GONE
        }
        val btnX3 = findViewById<ImageButton>(R.id.btnXout3)
        btnX3.setOnClickListener{
            hideVisibility()
        }
        btnWishListHelp = findViewById(R.id.btnQuestionWish)
        btnWishListHelp.setOnClickListener{
            topLayout1.visibility = View.GONE
            topLayout2.visibility = View.GONE
            topLayout3.visibility = View.GONE
            topLayout4.visibility = View.VISIBLE
        }
        val btnX4 = findViewById<ImageButton>(R.id.btnXout4)
        btnX4.setOnClickListener{
            hideVisibility()
        }

        btnExitApp = findViewById(R.id.btnExitApp)
        btnExitApp.setOnClickListener{
            finish()
        }

    }

    /**
     * Back first closes an open drawer and consumes the press. Only when the drawer is closed does
     * the default handling run and leave this screen.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        // The banner is paused before the base class pauses the activity. onResume mirrors this by
        // resuming it after super.
        adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView.resume()
        // Registration happens on every resume and is undone in onStop.
        networkMonitor.register()
        // Every entry in the CHECKED_ITEMS preferences file is removed each time this screen
        // resumes. commit writes the empty state synchronously, rather than in the background as
        // apply would.
        val sharedPref = getSharedPreferences("CHECKED_ITEMS",Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            clear()
            commit()
        }
    }

    override fun onStop() {
        super.onStop()
        networkMonitor.unregister()
    }

    public override fun onDestroy() {
        // Destroying the AdView releases the banner's resources before the activity itself is torn
        // down.
        adView.destroy()
        randomGenerator = null
        super.onDestroy()
    }

    /**
     * Hides all four help panels. GONE also frees their layout space, unlike INVISIBLE.
     */
    private fun hideVisibility(){
        topLayout1.visibility = View.GONE
        topLayout2.visibility = View.GONE
        topLayout3.visibility = View.GONE
        topLayout4.visibility = View.GONE
    }

    /**
     * Returns an empty SpannableString for null input. On Android N and later it parses with
     * FROM_HTML_MODE_LEGACY; earlier versions fall back to the deprecated single-argument form.
     */
    fun fromHtml(html:String?):Spanned{
        val result:Spanned
        if (html == null) {
            result =  SpannableString("")
        }

        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            }
            else{
                @Suppress("DEPRECATION")
                result = Html.fromHtml(html)
            }
        }
        return result
    }

    /**
     * Finds the title by searching the window for views whose text contains the activity title. A
     * single match is cast straight to AppCompatTextView, so it must be one. With several matches,
     * the first one whose parent is the Toolbar is used; if none qualifies, nothing changes.
     * Widening the view to MATCH_PARENT lets center alignment center the text across the toolbar
     * rather than within its own wrapped width.
     */
    private fun centerTitle() {
        val textViews = ArrayList<View>()
        window.decorView.findViewsWithText(textViews, title, View.FIND_VIEWS_WITH_TEXT)

        if (textViews.size > 0) {
            var appCompatTextView: AppCompatTextView? = null
            if (textViews.size == 1) {
                appCompatTextView = textViews[0] as AppCompatTextView
            } else {
                for (v in textViews) {
                    if (v.parent is Toolbar) {
                        appCompatTextView = v as AppCompatTextView?
                        break
                    }
                }
            }

            if (appCompatTextView != null) {
                val params = appCompatTextView.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                appCompatTextView.layoutParams = params
                appCompatTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
        }
    }
    /**
     * platform picks the link: "google" gives a market-scheme link, "samsung" a store web link,
     * "unknown" no link but keeps the message, and any other value clears both link and message.
     * The positive button opens the link only when it is non-empty, then dismisses the dialog.
     */
    private fun showDialogForReview(context: Context, platform: String, message: String) {
        var url = ""
        var msg: String = message
        if (platform == "google") {
            url = "market://details?id=" + packageName
        } else if (platform == "samsung") {
            url = "https://apps.samsung.com/appquery/AppRating.as?appId=" + packageName
        } else if (platform == "unknown") {
            url = ""
        } else {
            url = ""
            msg = ""
        }
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog_review, null)
        dialogView.findViewById<TextView>(R.id.txt_review_message).text = msg
        builder.setView(dialogView)
            .setPositiveButton("Rate It Now") { dialog, _ ->
                if (url.isNotEmpty()){
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
                dialog.dismiss()
            }
            .setNegativeButton("Later") { dialog, _ ->
                dialog.dismiss()
            }
        // getButton returns the buttons only after show, which is why all button styling follows
        // show.
        val alertDialog = builder.create()
        alertDialog.show()
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 18f
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = 18f
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.getColor(R.color.white))
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.alert_dialog_bg)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setPadding(20,0,20,0)
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setPadding(20,0,20,0)
        // Taps outside the dialog do not dismiss it. Only the buttons, or back, close it.
        alertDialog.setCanceledOnTouchOutside(false)
        // With "unknown" there is no link to open, so the rate button is hidden and the negative
        // button, relabeled, is the only way out.
        if (platform == "unknown"){
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).visibility = View.GONE
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).text = "Close"
        }
    }

    /**
     * Sizes the banner to the container's measured width, falling back to the full display width
     * while that width is still 0. The pixel width is divided by density and truncated to dp: for
     * example, 1080 px at density 2.75 gives 392 dp. Android R and later read metrics from
     * Resources.getSystem(); earlier versions use the default display, the deprecated call that
     * the annotation covers.
     */
    @Suppress("DEPRECATION")
    private fun loadBanner() {
        // Set the adView's ad unit ID.
        adView.adUnitId = getString(R.string.google_banner)

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        val adWidthPixels = adContainerView.width.toFloat()
        val density: Float
        val adWidth: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = Resources.getSystem().displayMetrics
            density = metrics.density
            adWidth = (if (adWidthPixels == 0f) metrics.widthPixels.toFloat() else adWidthPixels).toInt()
        } else {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            density = outMetrics.density
            adWidth = (if (adWidthPixels == 0f) outMetrics.widthPixels.toFloat() else adWidthPixels).toInt()
        }
        val adWidthDp = (adWidth / density).toInt()
        adView.setAdSize(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                adWidthDp
            )
        )
        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }

    /**
     * Sends the link as plain text through a system chooser. If no activity can handle it, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private fun shareApp(sharedLink:String){
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT,"Download the app from the link below")
        intent.putExtra(Intent.EXTRA_TEXT,sharedLink)
        val chooser = Intent.createChooser(intent, "Choose one of the apps to share with")
        try {
            startActivity(chooser)
        }
        catch (e: ActivityNotFoundException){
            Toast.makeText(this, "Your device may not support this action", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every item, exit included, ends by closing the drawer and returning true to mark the item
     * handled. The annotation covers the deprecated getInstallerPackageName call.
     */
    @Suppress("DEPRECATION")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.nav_settings -> {
                val dialog = DialogActivitySettings(this)
                val window = dialog.window
                // A transparent window background means no default dialog background is drawn
                // behind the dialog's own content.
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()
            }
            R.id.nav_app_list ->{
                val intent = Intent(this, YosidroidAppList::class.java)
                startActivity(intent)
                // overridePendingTransition, called right after startActivity, replaces the
                // default transition with the custom slide animations.
                overridePendingTransition(R.anim.right_push_in, R.anim.right_push_out)
            }
            R.id.nav_share -> {
                val sharedLink = "https://play.google.com/store/apps/details?id=com.belronia.listfy"
                shareApp(sharedLink)
            }
            R.id.rate_this_app -> {
                val googlePlay = "com.android.vending"
                val samsungApps = "com.sec.android.app.samsungapps"
                val packageManager = this.context?.packageManager
                // Looks up which package installed this app; that choice decides which store the
                // review dialog links to.
                val installer = packageManager!!.getInstallerPackageName("com.belronia.listfy")
                // A null installer, such as for a sideloaded install, matches neither store name
                // and falls to the unknown branch.
                when(installer){
                    googlePlay ->{
                        showDialogForReview(this, "google",
                            "Do you like this app?\n\nPlease take a moment to rate this app in Google Play Store.")
                    }
                    samsungApps ->{
                        showDialogForReview(this, "samsung",
                            "Do you like this app?\n\nPlease take a moment to rate this app in Galaxy App Store.")
                    }
                    else -> {
                        showDialogForReview(this, "unknown",
                            "App store identification unknown.\nYou don't have any app that can open this link")
                    }
                }
            }
            R.id.nav_about -> {
                val intent = Intent(this, AboutApp::class.java)
                startActivity(intent)
            }
            R.id.nav_contact -> {
                // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept email
                // addresses. The subject and body extras are fixed placeholder text.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@apps.example", null))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
                intent.putExtra(Intent.EXTRA_TEXT, "Body")
                startActivity(Intent.createChooser(intent, "Send email..."))
            }
            // Exit still falls through to the closeDrawer call below after finish has been
            // requested.
            R.id.nav_exit -> finish()
        }
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        // Returning true makes the inflated menu visible.
        inflater.inflate(R.menu.listfy_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is routed to onBackPressed, so it closes an open drawer before anything
        // else. It then continues into the when below, which has no home branch.
        if (item.itemId == android.R.id.home){
            onBackPressed()
        }
        when(item.itemId) {
            R.id.applist ->{
                val intent = Intent(this, YosidroidAppList::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.right_push_in, R.anim.right_push_out)
            }
            // The options-menu share sends a different link from the one the drawer's share item
            // sends.
            R.id.share -> {
                val sharedLink = "https://galaxy.store/listfy"
                shareApp(sharedLink)
            }
            R.id.about -> {
                val intent = Intent(this, AboutApp::class.java)
                startActivity(intent)
            }
            // Exit here goes through onBackPressed, so an open drawer is closed instead of the
            // screen being left. The drawer's exit item calls finish directly.
            R.id.exit -> onBackPressed()
        }
        return false
    }
}
