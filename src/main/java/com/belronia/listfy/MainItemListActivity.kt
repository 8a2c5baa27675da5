/*
 * Shows one named list of text items, stored as string values in a SharedPreferences file named by
 * the launching intent, in a RecyclerView sorted case-insensitively. Items come back from two add
 * activities launched through startForResult: their "LIST" extra replaces mutableList, and
 * updateAdapter rebuilds shoppingList, the adapter's backing list, from it. mutableList and
 * shoppingList are the shared state, and setViewVisibility switches between the list view and an
 * empty-state button whenever their content changes. A slide-in panel offers copy, print, share
 * and delete-all. Print and share build a dialog of rows from mutableList, then either hand it to
 * a print adapter or render it to a PNG shared through a FileProvider. Banner and interstitial ads
 * load in onCreate; the banner is sized after the first layout pass and the interstitial may show
 * on back navigation.
 */
package com.belronia.listfy

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.print.PrintManager
import android.speech.SpeechRecognizer
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

class MainItemListActivity : AppCompatActivity() {

    private lateinit var btnAdd: Button
    private lateinit var btnAddByText: Button
    private lateinit var btnAddBySpeech: Button
    private var icon: Drawable? = null
    private var background: ColorDrawable? = null
    private lateinit var myListTitle: TextView

    private lateinit var shoppingAdapter: ShoppingAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var btnMoreAction: Button
    private lateinit var btnCopy: Button
    private lateinit var btnPrint: Button
    private lateinit var btnShare: Button
    private lateinit var btnDeleteAll: Button
    private lateinit var backgroundButton: Button
    private var btnInfo: ImageView? = null
    private var counter = 0
    private lateinit var hiddenLayout1: LinearLayout
    private lateinit var hiddenLayout2: LinearLayout

    /**
     * When true, validateVisibilityLayout first closes hiddenLayout1; both add-button handlers
     * reset it to false before launching.
     */
    var isAddItemAction = false
    /**
     * True while the more-action panel (hiddenLayout2) is closed and btnMoreAction reads "More
     * Action"; validateVisibilityLayout and the add button flip it as they open or close that
     * panel.
     */
    var isMoreAction = true
    /**
     * Selects bold, centred styling in createDynamicViews; showDialog sets it false for item rows
     * and back to true for the footer, so the next dialog's header row starts bold again.
     */
    var isHeaderFooter = true
    var font: Typeface? = null
    var font2: Typeface? = null
    private var TAG = "MainItemListActivity"
    /**
     * Mirrors whether shoppingList has rows and is passed straight to setViewVisibility.
     */
    var isItemAvailable = false
    /**
     * Holds "Print" or "Share", set by the footer buttons so showDialog knows which action button
     * to reveal.
     */
    var mPrintOrShare: String? = ""
    /**
     * Empty-state text chosen in onCreate from PREF_NAME; it stays empty for a name outside the
     * four known ones.
     */
    var backgroundButtonTextValue = ""
    var context: Context? = null

    /**
     * Backing list for shoppingAdapter, mutated in place, so every change here must be followed by
     * a notify call on the adapter.
     */
    private val shoppingList = ArrayList<ShoppingModel>()
    /**
     * Raw item strings; copy, print and share read it, and the activity-result callback replaces
     * it with the returned list.
     */
    var mutableList: MutableList<String> = mutableListOf()

    /**
     * Names the SharedPreferences file and is sent as "list_name" to both add screens; it keeps
     * "BASIC_LIST" when the intent carries no extras.
     */
    private var PREF_NAME = "BASIC_LIST"
    private var PRIVATE_MODE = Context.MODE_PRIVATE
    lateinit var mAdView: AdView

    private lateinit var adView: AdView
    private lateinit var adContainerView: FrameLayout
    /**
     * The global-layout listener fires on every layout pass, so this flag lets loadBanner run only
     * once.
     */
    private var initialLayoutComplete = false

    /**
     * Stays null until the load callback delivers an ad and is reset to null on failure;
     * onBackPressed checks it before showing.
     */
    private var mInterstitialAd: InterstitialAd? = null
    var randomGenerator: Random? = null

    /**
     * Last draw from onBackPressed, in the range 0 to 99.
     */
    var randomInt = 0

    private lateinit var layoutHeaderList: LinearLayout
    private lateinit var layoutFooterList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this

        // font2 is applied to both add buttons and to the delete dialog's message text.
        font = Typeface.createFromAsset(assets, "Lobster_1.3.otf")
        font2 = Typeface.createFromAsset(assets, "PTN57F.ttf")

        val extras = intent.extras
        // The "" + prefix turns the extra into a non-null String before it becomes the preference
        // file name.
        if (extras != null) { PREF_NAME = "" + extras.getString("list_name") }

        setContentView(R.layout.activity_main_item_list)
        myListTitle = findViewById(R.id.myListTitle)

        // Each of the four known names sets both the title and the empty-state text; any other
        // name leaves the title as the layout defines it and the text empty.
        if (PREF_NAME == "BASIC_LIST") {
            myListTitle.text = "Basic List"
            backgroundButtonTextValue = "You don't have Basic List yet. Click here to add a list"
        }
        else if (PREF_NAME == "SHOPPING_LIST") {
            myListTitle.text = "Shopping List"
            backgroundButtonTextValue = "You don't have Shopping List yet. Click here to add a list"
        }
        else if (PREF_NAME == "TODO_LIST") {
            myListTitle.text = "To Do List"
            backgroundButtonTextValue = "You don't have To Do List yet. Click here to add a list"
        }
        else if (PREF_NAME == "WISH_LIST") {
            myListTitle.text = "Wish List"
            backgroundButtonTextValue = "You don't have Wish List yet. Click here to add a list"
        }

        layoutHeaderList = findViewById(R.id.layoutHeaderList)
        layoutFooterList = findViewById(R.id.layoutFooterList)
        hiddenLayout2 = findViewById(R.id.hiddenLayout2)
        progressBar = findViewById(R.id.progressBar)

        btnAdd = findViewById(R.id.btnAdd)
        btnMoreAction = findViewById(R.id.btnMoreAction)
        btnCopy = findViewById(R.id.btnCopy)
        btnPrint = findViewById(R.id.btnPrint)
        btnShare = findViewById(R.id.btnShare)
        btnDeleteAll = findViewById(R.id.btnDeleteAll)
        backgroundButton = findViewById(R.id.backgroundButton)
        // Set before setViewVisibility runs, since the empty state reveals this button.
        backgroundButton.text = backgroundButtonTextValue
        btnInfo = findViewById(R.id.btnInfo)

        hiddenLayout1 = findViewById(R.id.hiddenLayout1)
        btnAddByText = findViewById(R.id.btnAddByText)
        btnAddByText.typeface = font2

        btnAddBySpeech = findViewById(R.id.btnAddBySpeech)
        btnAddBySpeech.typeface = font2

        // The speech option is offered only when a recognition service is available on the device.
        if (SpeechRecognizer.isRecognitionAvailable(context!!)) { btnAddBySpeech.visibility = View.VISIBLE }
        else { btnAddBySpeech.visibility = View.GONE }

        MobileAds.initialize(context!!) { }
        adContainerView = findViewById(R.id.ad_view_container)

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adView = AdView(context!!)
        adContainerView.addView(adView)
        adContainerView.viewTreeObserver.addOnGlobalLayoutListener {
            // The container's width is known only after layout, so the banner is requested on the
            // first pass and never again.
            if (!initialLayoutComplete) {
                initialLayoutComplete = true
                loadBanner()
            }
        }

        val adRequest = AdRequest.Builder().build()
        // Requested once per activity creation; the result arrives asynchronously in one of the
        // two callbacks below.
        InterstitialAd.load(context!!, getString(R.string.google_interstitial), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) { // Code to be executed when an ad request fails.
                Log.d(TAG, adError.message ?: "default")
                mInterstitialAd = null
            }
            override fun onAdLoaded(interstitialAd: InterstitialAd) { // The mInterstitialAd reference will be null until
                // an ad is loaded.
                Log.d(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
            }
        })

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Not null here because setSupportActionBar has just installed the toolbar.
        val ab = supportActionBar!!

        ab.setDisplayShowHomeEnabled(true)
        ab.setDisplayHomeAsUpEnabled(true)
        ab.title = getString(R.string.app_name)
        // Runs after the title is set so that a view carrying the title text exists to be found.
        centerTitle()

        btnInfo?.setOnClickListener {
            showAlertDialogForInfo()
        }

        //Click action on buttons
        btnAdd.setOnClickListener {
            // If the more-action panel is open, close it and restore its label and arrow before
            // the add panel slides in, so only one panel shows at a time.
            if (!isMoreAction) {
                if (hiddenLayout2.visibility == View.VISIBLE) {
                    btnMoreAction.text = "More Action"
                    btnMoreAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down_icon_48, 0)
                    isMoreAction = true
                    hiddenLayout2.visibility = View.GONE
                }
            }
            hiddenLayout1.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(this, R.anim.right_push_in)
            hiddenLayout1.startAnimation(animation)
        }
        // Both add handlers close both panels and reset the flags before launching, so the list
        // screen returns with no panel open.
        btnAddByText.setOnClickListener {
            hiddenLayout1.visibility = View.GONE
            hiddenLayout2.visibility = View.GONE
            isMoreAction = true
            isAddItemAction = false
            openActivityForResult()
        }
        btnAddBySpeech.setOnClickListener {
            hiddenLayout1.visibility = View.GONE
            hiddenLayout2.visibility = View.GONE
            isMoreAction = true
            isAddItemAction = false
            openActivityForResultSpeech()
        }
        btnMoreAction.setOnClickListener {
            validateVisibilityLayout()
        }
        // Builds a header line plus one line per item, e.g. ["a", "b"] gives "Items List
        // \na\nb\n".
        btnCopy.setOnClickListener {
            var copyText = ""
            copyText += "Items List " + "\n"

            var i = 0
            while (i < mutableList.size) {
                copyText += mutableList[i] + "\n"
                i++
            }

            if (copyText.isNotEmpty()) { copyToClipboard(copyText) }

            // The panel is open when this button is reachable, so this call toggles it shut after
            // copying.
            validateVisibilityLayout()
        }
        btnPrint.setOnClickListener {
            // The mode is stored first because showDialog reads it to choose the visible action
            // button.
            mPrintOrShare = "Print"
            showDialog("" + mPrintOrShare)
            validateVisibilityLayout()
        }
        btnShare.setOnClickListener {
            mPrintOrShare = "Share"
            showDialog("" + mPrintOrShare)
            validateVisibilityLayout()
        }
        btnDeleteAll.setOnClickListener {
            showAlertDialogToDeleteAllItems()
        }
        backgroundButton.setOnClickListener {
            // The list is cleared before the text add screen opens from the empty state.
            mutableList.clear()
            openActivityForResult()
        }

        // Visible only while stored items load; setViewVisibility hides it at the end of either
        // branch below.
        progressBar.visibility = View.VISIBLE

        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter receives shoppingList itself, so later in-place changes to that list show up
        // after notify calls.
        shoppingAdapter = ShoppingAdapter(this@MainItemListActivity, shoppingList)
        mRecyclerView.layoutManager = LinearLayoutManager(this.applicationContext)
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.adapter = shoppingAdapter

        val pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        // The presence of key "list0" is the test for a stored list; every entry in the file is
        // then read as a String, whatever its key.
        if (pref.contains("list0")) {
            val prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val keys: Set<String> = prefs.all.keys
            for (key in keys) {
                val value = prefs.getString(key, "")
                if (value != null) { mutableList.add(value) }
            }

            // Case-insensitive order, e.g. "bread", "Apple", "cheese" becomes "Apple", "bread",
            // "cheese"; updateAdapter uses the same order.
            mutableList.sortWith(String.CASE_INSENSITIVE_ORDER)
            var i = 0
            while (i < mutableList.size) {
                val itemTitle = mutableList[i]
                val items = ShoppingModel(itemTitle, isSelected = false, isStroke = false, "")
                shoppingList.add(items)
                i++
            }

            // One full notify after the bulk add, then the non-empty view state.
            shoppingAdapter.notifyDataSetChanged()

            isItemAvailable = true
            setViewVisibility(isItemAvailable)
        } else {
            isItemAvailable = false
            setViewVisibility(isItemAvailable)
        }
    }


    // registerForActivityResult
    val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {

            // Only RESULT_OK results reach here; if the data or its "LIST" extra is absent the !!
            // throws, the exception is printed, and the current list stays as it was.
            try {
                val intent = result.data
                mutableList = intent?.getStringArrayListExtra("LIST")!!
                updateAdapter(mutableList)
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Asks for confirmation with YES and NO buttons; only YES calls removeAllItems.
     */
    private fun showAlertDialogToDeleteAllItems() {

        val builder = AlertDialog.Builder(this)

        builder.setTitle(fromHtml("<font color='#000000'>Listfy</font>"))
                .setMessage("Are you sure you want to delete all listed Items?")
                .setIcon(R.drawable.listfy_icon)
                .setPositiveButton("YES") { dialog, which ->
                    removeAllItems()
                    dialog.dismiss()
                }
                .setNegativeButton("NO") { dialog, which ->
                    dialog.dismiss()
                }

        val dialog = builder.create()

        dialog.show()

        // AlertDialog buttons and the message view exist only after show(), so all styling follows
        // that call.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.alert_dialog_bg2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 14f
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = 14f
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0, 153, 51))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)

        // Customize text
        val textView = dialog.findViewById<TextView>(android.R.id.message)!!
        textView.typeface = font2
        textView.textSize = 18F
        textView.setTextColor(Color.BLACK)
    }

    /**
     * Acts only when the "list0" marker exists; commit writes synchronously and removes every key
     * in this list's file, after which both in-memory lists are emptied.
     */
    private fun removeAllItems() {

        val pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        if (pref.contains("list0")) {

            val prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs.edit().clear().commit()

            mutableList.clear() // Clear list items

            // The size is captured before clearing so the removal range is right, e.g. 5 rows
            // notify (0, 5).
            val size = shoppingList.size
            shoppingList.clear() // Clear adapter items
            shoppingAdapter.notifyItemRangeRemoved(0, size)

            if (shoppingList.size == 0) {
                isItemAvailable = false
                setViewVisibility(isItemAvailable)

                Toast.makeText(this, "All listed items removed successfully!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sends list_name so the add screen works on the same preference file; its result returns
     * through startForResult.
     */
    fun openActivityForResult() {
        val intent = Intent(this, AddListActivity::class.java)
        intent.putExtra("list_name", PREF_NAME)
        startForResult.launch(intent)
        // Applies the slide-in and slide-out animations to this transition.
        overridePendingTransition(R.anim.right_push_in, R.anim.right_push_out)
    }

    /**
     * Same launch as openActivityForResult but to the speech screen; both share one result
     * callback.
     */
    fun openActivityForResultSpeech() {
        val intent = Intent(this, VoiceRecognitionActivity::class.java)
        intent.putExtra("list_name", PREF_NAME)
        startForResult.launch(intent)
        overridePendingTransition(R.anim.right_push_in, R.anim.right_push_out)
    }

    /**
     * Removal is notified with the old size, then updatedList is sorted in place, so a caller
     * passing mutableList sees it reordered too. Each string becomes an unselected, unstruck
     * ShoppingModel, e.g. ["milk", "Eggs"] yields rows "Eggs", "milk".
     */
    fun updateAdapter(updatedList: MutableList<String> = mutableListOf()) {

        val size = shoppingList.size
        shoppingList.clear() // Clear adapter items
        shoppingAdapter.notifyItemRangeRemoved(0, size)

        updatedList.sortWith(String.CASE_INSENSITIVE_ORDER)
        var i = 0
        while (i < updatedList.size) {
            val itemTitle = updatedList[i]
            val items = ShoppingModel(itemTitle, isSelected = false, isStroke = false, "")
            shoppingList.add(items)
            i++
        }

        shoppingAdapter.notifyDataSetChanged()

        // An empty result switches to the empty state; otherwise the view is shown and the count
        // text refreshed.
        if (shoppingList.size > 0) {
            isItemAvailable = true
            setViewVisibility(isItemAvailable)
        } else {
            isItemAvailable = false
            setViewVisibility(isItemAvailable)
        }
    }

    /**
     * Treats isMoreAction as the panel state: true (closed) opens it with the "Less Action" label
     * and up arrow, false (open) closes it with "More Action" and the down arrow.
     */
    fun validateVisibilityLayout() {

        // The add panel is closed first whenever it is marked open and visible.
        if (isAddItemAction) {
            if (hiddenLayout1.visibility == View.VISIBLE) {
                isAddItemAction = false
                hiddenLayout1.visibility = View.GONE
            }
        }
        if (isMoreAction) {
            if (hiddenLayout2.visibility != View.VISIBLE) {
                btnMoreAction.text = "Less Action"
                btnMoreAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_up_icon_48, 0)
                isMoreAction = false
                hiddenLayout1.visibility = View.GONE
                hiddenLayout2.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(this, R.anim.left_push_in)
                hiddenLayout2.startAnimation(animation)
                // Returning here stops the block below from seeing the new false flag and closing
                // the panel it just opened.
                return
            }
        }
        if (!isMoreAction) {
            if (hiddenLayout2.visibility == View.VISIBLE) {
                btnMoreAction.text = "More Action"
                btnMoreAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down_icon_48, 0)
                isMoreAction = true
                hiddenLayout1.visibility = View.GONE
                hiddenLayout2.visibility = View.GONE
            }
        }
    }

    /**
     * Read-only access to the current list's preference file name.
     */
    fun getPreferenceName(): String {
        return PREF_NAME
    }

    fun setViewVisibility(isItemAvailable: Boolean) {
        // The empty state hides the list chrome, closes the more-action panel and shows only the
        // background button that opens the add screen.
        if (!isItemAvailable) {
            // Check if not item available
            if (!isMoreAction) validateVisibilityLayout()
            layoutHeaderList.visibility = View.GONE
            layoutFooterList.visibility = View.GONE
            hiddenLayout2.visibility = View.GONE
            btnAdd.visibility = View.GONE
            btnMoreAction.visibility = View.GONE
            backgroundButton.visibility = View.VISIBLE
        } else {
            layoutHeaderList.visibility = View.VISIBLE
            layoutFooterList.visibility = View.VISIBLE
            btnAdd.visibility = View.VISIBLE
            btnMoreAction.visibility = View.VISIBLE
            backgroundButton.visibility = View.GONE
            val myListTitle2 = findViewById<TextView>(R.id.myListTitle2)
            // Count text taken from the adapter rows, e.g. 3 rows give "Total Items 3".
            val items = "Total Items " + shoppingList.size
            myListTitle2.text = items
        }
        // Hidden in both branches, ending the loading state that onCreate starts.
        progressBar.visibility = View.GONE
    }

    /**
     * Rewrites the same count text as setViewVisibility without touching visibility, for use after
     * shoppingList changes size.
     */
    fun setCountItems() {
        val myListTitle2 = findViewById<TextView>(R.id.myListTitle2)
        val items = "Total Items " + shoppingList.size
        myListTitle2.text = items
    }

    /**
     * Searches the window for views whose text matches the activity title; a single match is used
     * directly, otherwise the first one whose parent is a Toolbar. The chosen view is widened to
     * its parent and its text centred; with no match the title is left alone.
     */
    private fun centerTitle() {
        val textViews: ArrayList<View> = ArrayList()
        window.decorView.findViewsWithText(textViews, title, View.FIND_VIEWS_WITH_TEXT)
        if (textViews.size > 0) {
            var appCompatTextView: AppCompatTextView? = null
            if (textViews.size == 1) {
                appCompatTextView = textViews[0] as AppCompatTextView
            } else {
                for (v in textViews) {
                    if (v.parent is Toolbar) {
                        appCompatTextView = v as AppCompatTextView
                        break
                    }
                }
            }
            if (appCompatTextView != null) {
                val params = appCompatTextView.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                appCompatTextView.layoutParams = params
                appCompatTextView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            }
        }
    }

    /**
     * Places the text on the system clipboard as plain text, then shows a short toast at the left
     * edge.
     */
    fun copyToClipboard(copyText: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", copyText)
        clipboard.setPrimaryClip(clip)

        val toast = Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.LEFT, 0, 0)
        toast.show()
    }

    /**
     * Uses the application context so the toast does not depend on the passed context's lifetime.
     */
    private fun toast(context: Context, message: String) {
        val context = context.applicationContext
        val duration = Toast.LENGTH_SHORT
        val t = Toast.makeText(context, message, duration)
        t.show()
    }

    /**
     * Builds a preview of the list inside layout_wrapper: a header row with the list title, a
     * 3-pixel blue rule, one row per entry of mutableList in its order, and a footer row with the
     * count. The mode string is matched case-insensitively; any other value leaves both action
     * buttons as the layout defines them.
     */
    private fun showDialog(mPrintOrShare: String?) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_layout_dialog)

        val btnGoPrint = dialog.findViewById<Button>(R.id.btnGoPrint)
        val btnGoShare = dialog.findViewById<Button>(R.id.btnGoShare)
        val btnCancelPrint = dialog.findViewById<Button>(R.id.btnCancelPrint)
        val txtViewNotice = dialog.findViewById<TextView>(R.id.txtViewNotice)

        if (mPrintOrShare != null) {
            if (mPrintOrShare.equals("Print", ignoreCase = true)) {
                btnGoPrint.visibility = View.VISIBLE
                btnGoShare.visibility = View.GONE
                txtViewNotice.text = resources.getString(R.string.print_notice)
            } else if (mPrintOrShare.equals("Share", ignoreCase = true)) {
                btnGoPrint.visibility = View.GONE
                btnGoShare.visibility = View.VISIBLE
                txtViewNotice.text = resources.getString(R.string.share_notice)
            }
        }

        val headerText = myListTitle.text.toString()
        // isHeaderFooter is true on entry, so the header row gets the bold, centred style.
        createDynamicViews(dialog, headerText, isHeaderFooter)

        val v: View = View(this)
        v.setBackgroundResource(R.color.blue)
        v.layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3)
        dialog.findViewById<LinearLayout>(R.id.layout_wrapper).addView(v)

        for (i in 0 until mutableList.size) {
            isHeaderFooter = false
            createDynamicViews(dialog, mutableList[i], isHeaderFooter)
        }

        // Footer
        isHeaderFooter = true
        // The footer counts mutableList, e.g. 4 items give "Total listed Items: 4".
        createDynamicViews(dialog, "Total listed Items: " + mutableList.size, isHeaderFooter)

        btnGoPrint.setOnClickListener(View.OnClickListener {
            val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
            //Create a object for our custom adapter
            val layoutWrapper = dialog.findViewById<LinearLayout>(R.id.layout_wrapper)
            // The whole layout_wrapper, with every row built above, is handed to ViewPrintAdapter,
            // and the job is named "Items List".
            val printAdapter: ViewPrintAdapter = ViewPrintAdapter(this@MainItemListActivity, layoutWrapper)
            printManager.print("Items List", printAdapter, null)

            dialog.dismiss()
        })
        btnGoShare.setOnClickListener {
            // The wrapper is drawn to a bitmap and saved; if saving yields no Uri nothing is
            // shared, and the dialog closes either way.
            val imageUri = saveImage(dialog.findViewById<LinearLayout>(R.id.layout_wrapper).drawToBitmap())
            if (imageUri != null) { shareImageUri(imageUri)
            }
            dialog.dismiss()
        }

        btnCancelPrint.setOnClickListener { dialog.dismiss() }

        dialog.show()
        // Applied after show(): the current window attributes are copied and widened to fill the
        // screen, then the rounded background is set.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = lp
        dialog.window?.setBackgroundDrawableResource(R.drawable.round_corner)
    }

    /**
     * Appends one horizontal row to layout_wrapper: a 100-pixel left column with a 2-pixel line on
     * its right edge, the text weighted to fill the middle, and a 75-pixel right column with a
     * 1-pixel line on its left edge. Rows stack in call order, so showDialog's call sequence is
     * the preview order.
     */
    private fun createDynamicViews(dialog: Dialog, str: String, isHeaderFoot: Boolean) {

        // Top LinearLayout
        val topLinearLayout = LinearLayout(this)
        topLinearLayout.orientation = LinearLayout.HORIZONTAL
        topLinearLayout.setBackgroundResource(R.drawable.three_integrated_background_color6)

        val linerLayoutLayoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        linerLayoutLayoutParams.setMargins(0, 0, 0, 0)
        topLinearLayout.layoutParams = linerLayoutLayoutParams

        // A = LEFT TAB
        val relativeLayout = RelativeLayout(this)
        val relativeLayoutLayoutParams = RelativeLayout.LayoutParams(100, LayoutParams.MATCH_PARENT)
        relativeLayoutLayoutParams.setMargins(0, 0, 0, 0)
        relativeLayout.layoutParams = relativeLayoutLayoutParams

        // Vertical Line
        val vView = View(this)
        vView.setBackgroundResource(R.color.verticalLine)
        val vViewlayoutParams = RelativeLayout.LayoutParams(2, LayoutParams.MATCH_PARENT)
        vViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        vView.layoutParams = vViewlayoutParams
        relativeLayout.addView(vView)

        // B = CENTER TAB
        val centerText = TextView(this)
        val textViewCopyLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        centerText.layoutParams = textViewCopyLayoutParams
        centerText.textSize = 16F
        centerText.text = str

        // Header and footer rows replace the layout params to add a 25-pixel top margin, and are
        // drawn bold and centred.
        if (isHeaderFoot) {
            centerText.setTypeface(centerText.typeface, Typeface.BOLD)
            centerText.gravity = Gravity.CENTER_HORIZONTAL

            val textViewCopyLayoutParams2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
            textViewCopyLayoutParams2.setMargins(0, 25, 0, 0)

            centerText.layoutParams = textViewCopyLayoutParams2
        }

        centerText.setTextColor(ContextCompat.getColor(this, R.color.black))
        centerText.setBackgroundResource(R.drawable.three_integrated_background_color5)

        // C = RIGHT TAB
        val relativeLayout2 = RelativeLayout(this)
        val relativeLayoutLayoutParams2 = RelativeLayout.LayoutParams(75, LayoutParams.MATCH_PARENT)
        relativeLayoutLayoutParams2.setMargins(0, 0, 0, 0)
        relativeLayout2.layoutParams = relativeLayoutLayoutParams2

        // Vertical Line
        val vView2 = View(this)
        vView2.setBackgroundResource(R.color.gray)
        val vViewlayoutParams2 = RelativeLayout.LayoutParams(1, LayoutParams.MATCH_PARENT)
        vViewlayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        vView2.layoutParams = vViewlayoutParams2
        relativeLayout2.addView(vView2)

        // MAIN LEFT TO RIGHT VIEW
        topLinearLayout.addView(relativeLayout)
        topLinearLayout.addView(centerText)
        topLinearLayout.addView(relativeLayout2)
        dialog.findViewById<LinearLayout>(R.id.layout_wrapper).addView(topLinearLayout)
    }

    /**
     * Writes the bitmap as images/shared_image.png under the cache directory, replacing the
     * previous file each time, and returns its content Uri. It returns null when writing throws
     * IOException.
     */
    private fun saveImage(image: Bitmap): Uri? {
        val imagesFolder = File(cacheDir, "images")
        var uri: Uri? = null
        try {
            imagesFolder.mkdirs()
            val file = File(imagesFolder, "shared_image.png")
            val stream = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.PNG, 90, stream)
            stream.flush()
            stream.close()
            // The authority string must match a FileProvider declared for the app, otherwise no
            // Uri can be produced for the file.
            uri = FileProvider.getUriForFile(this, "com.mydomain.fileprovider", file)
        } catch (e: IOException) {
            Log.d(TAG, "IOException while trying to write file for sharing")
        }
        return uri
    }

    /**
     * Sends the PNG through a chooser; the read-permission flag lets the chosen app open the
     * content Uri, and a device with no handler gets a long toast instead.
     */
    private fun shareImageUri(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/png"
        val sharingIntent = Intent.createChooser(intent, resources.getString(R.string.share_image))
        try { startActivity(sharingIntent) } catch (e: ActivityNotFoundException) { Toast.makeText(applicationContext, "Your device does not have an app to support this feature", Toast.LENGTH_LONG).show() }
    }

    /**
     * Shows help text parsed from an HTML string resource with a single OK button; styling follows
     * show() because the buttons exist only after it.
     */
    private fun showAlertDialogForInfo() {
        val builder2 = AlertDialog.Builder(this)
        val msg2 = resources.getString(R.string.info_html_2)
        val htmlAsString2 = fromHtml(msg2)

        builder2.setTitle("Help")
            .setMessage(htmlAsString2)
            .setIcon(R.drawable.listfy_icon)
            .setPositiveButton("OK") { dialog, which ->
                dialog.dismiss()
            }

        // Finally, make the alert dialog using builder
        val dialog2: AlertDialog = builder2.create()

        // Display the alert dialog on app interface
        dialog2.show()

        dialog2.window!!.setBackgroundDrawableResource(R.drawable.three_integrated_background_color2)
        dialog2.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 14f
        dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = 14f
        dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0, 153, 51))
        dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
    }

    /**
     * Turns HTML into styled text for the delete dialog's coloured title and the help dialog's
     * message.
     */
    fun fromHtml(html: String?): Spanned {
        return if (html == null) {
            // return an empty spannable if the html is null
            SpannableString("")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    /**
     * Two recognised store names each map to a store address built from packageName, "unknown"
     * keeps the message with no address, and any other name blanks both. "Rate It Now" opens the
     * address with ACTION_VIEW only when it is non-empty.
     */
    private fun showDialogForReview(context: Context, name: String, messageText: String) {

        var message = messageText
        var url = ""

        if (name == "google") {
            url = "market://details?id=" + packageName
        } else if (name == "samsung") {
            url = "https://apps.samsung.com/appquery/AppRating.as?appId=" + packageName
        } else if (name == "unknown") {
            url = ""
        } else {
            url = ""
            message = ""
        }

        val builder = android.app.AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = inflater.inflate(R.layout.custom_dialog_review, null)
        val txtMessage = dialogLayout.findViewById<TextView>(R.id.txt_review_message)
        txtMessage.text = message

        val sUrl = url
        builder.setView(dialogLayout)
            .setPositiveButton("Rate It Now") { dialog, which ->

                // Do something when user press the positive button
                if (sUrl.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(sUrl)
                    startActivity(intent)
                }
                dialog.dismiss()
            }
            .setNegativeButton("Later") { dialog, which ->
                dialog.dismiss()
            }

        // Finally, make the alert dialog using builder
        val dialog: android.app.AlertDialog = builder.create()

        // Display the alert dialog on app interface
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 18f
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = 18f
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.alert_dialog_bg)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setPadding(20, 0, 20, 0)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setPadding(20, 0, 20, 0)
        // A tap outside the dialog does not dismiss it; only the buttons do.
        dialog.setCanceledOnTouchOutside(false)

        // For "unknown" the rate button is hidden after show() and "Later" becomes "Close",
        // leaving one way out.
        if (name == "unknown") {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).visibility = View.GONE
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text = "Close"
        }
    }

    /**
     * The back key is routed through onBackPressed so the interstitial draw runs; returning true
     * consumes the event.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * nextInt(100) gives 0 to 99, and the test <= 60 passes for 61 of those values, so about 61%
     * of back presses show a loaded interstitial. Navigation continues either way.
     */
    override fun onBackPressed() {

        randomGenerator = Random()
        randomInt = randomGenerator!!.nextInt(100)

        if (randomInt <= 60) {
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(this)
            } else { Log.d("TAG", "The interstitial ad wasn't ready yet.") }
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
        adView.resume()
    }

    override fun onPause() {
        adView.pause()
        super.onPause()
    }

    override fun onDestroy() {
        adView.destroy()

        // The in-memory items are dropped along with the activity; the stored preference file is
        // untouched.
        mutableList.clear()

        super.onDestroy()
    }

    /**
     * Sets the unit id and an adaptive banner size from the width in dp, which is the pixel width
     * divided by density. For example, 1080 px at density 3.0 gives 360 dp. On API R and later the
     * metrics come from system resources; earlier versions read the default display.
     */
    private fun loadBanner() {
        adView.adUnitId = getString(R.string.google_banner)

        var metrics = DisplayMetrics()

        val density: Float
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            metrics = Resources.getSystem().displayMetrics
            density = metrics.density
        } else {
            val display = windowManager.defaultDisplay
            display.getMetrics(metrics)
            density = metrics.density
        }

        var adWidthPixels = adContainerView.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) { adWidthPixels = metrics.widthPixels.toFloat() }

        val adWidth = (adWidthPixels / density).toInt()
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth))
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Offers the link as plain text through a chooser; a device with no matching app gets a short
     * toast instead.
     */
    private fun shareApp(sharedLink: String) {
        val sharingIntentText = Intent(Intent.ACTION_SEND)
        sharingIntentText.type = "text/plain"
        sharingIntentText.putExtra(Intent.EXTRA_SUBJECT, "Download the app from the link below")
        sharingIntentText.putExtra(Intent.EXTRA_TEXT, sharedLink)
        val shareIntentText = Intent.createChooser(sharingIntentText, "Choose one of the apps to share with")

        try {
            startActivity(shareIntentText)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "Your device may not support this action", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.map_menu, menu)
        return true
    }

    /**
     * Home and exit both go through onBackPressed, so they share the interstitial draw; settings
     * opens DialogActivitySettings on a transparent window. Every path, unmatched ids included,
     * returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
        }
        when (item.itemId) {
            R.id.share -> { shareApp("https://store.example/app") }
            R.id.about -> { val intent = Intent(this, AboutApp::class.java)
                startActivity(intent)
            }
            R.id.applist -> {
                val intent = Intent(this, YosidroidAppList::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out)
            }
            R.id.settings -> {
                // Creating the instance of DialogActivitySettings class
                val dialogActivity = DialogActivitySettings(this)
                // Get the window of the dialog
                val window: Window? = dialogActivity.window
                // Set background drawable transparent
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Show the dialog
                dialogActivity.show()
            }
            R.id.exit -> { onBackPressed() }
            else -> { return false }
        }
        return false
    }

}
