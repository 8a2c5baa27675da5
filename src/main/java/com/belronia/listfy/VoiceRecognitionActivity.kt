/*
 * Lets the user build a named list by voice and hand it back to the calling activity. Holding the
 * mic image starts the platform SpeechRecognizer, and lifting the finger stops it; the first
 * recognition result is shown and waits for Add or Don't add. Every stored, restored or confirmed
 * item goes through addViewInLayout, which keeps mutableList and the rows in layoutSpeechList in
 * step, while delete buttons remove from both. Save rewrites the SharedPreferences file as keys
 * list0, list1, … and returns the list with RESULT_OK; isItemAdded makes back and up ask before
 * leaving unsaved changes. A banner ad and one interstitial ad are loaded in onCreate, and the
 * interstitial is shown on some exits.
 */
package com.belronia.listfy

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.button.MaterialButton
import java.util.Locale
import java.util.Random

/**
 * State lives in fields set up in onCreate. After recreation, the rows and the unsaved-changes
 * flag come back through onSaveInstanceState and onRestoreInstanceState, not through a second read
 * of the preferences file.
 */
class VoiceRecognitionActivity : AppCompatActivity() {

    private var speechRecognizer: SpeechRecognizer? = null
    private var micButton: ImageView? = null
    private var layoutListeningBar: LinearLayout? = null
    private var layoutSpeechList: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var textViewMessage: TextView? = null
    private var textViewTapMic: TextView? = null
    private var textViewListening: TextView? = null
    private var btnAddSpeech: Button? = null
    private var btnNotAddSpeech: Button? = null
    /**
     * Holds the top result of the latest successful recognition. The Add button adds whatever is
     * stored here, and the value is not cleared after it is added.
     */
    private var textFromSpeechString: String? = null
    var font: Typeface? = null
    var font2: Typeface? = null
    /**
     * Name of the SharedPreferences file that is read and written. It is replaced whenever the
     * launching intent has any extras, and it defaults to BASIC_LIST when there are none.
     */
    private var PREF_NAME = "BASIC_LIST"
    private var PRIVATE_MODE = Context.MODE_PRIVATE
    var index_of_element: Int = 0
    var textToEdit: String? = null
    /**
     * Becomes true when an item is added or deleted in this activity and is only set otherwise by
     * restoring saved state. Back and up check it to decide whether to show the leave dialog.
     */
    var isItemAdded = false
    private var llForAddNotAdd: LinearLayout? = null
    /**
     * Stays false while stored or restored items are replayed, so loading a list does not fire one
     * toast per row.
     */
    var isNewItemAdded = false
    /**
     * Mirrors the rows in layoutSpeechList in the order they were added. It is the source for the
     * saved keys and for the LIST extra returned to the caller.
     */
    var mutableList: MutableList<String> = ArrayList()
    var randomInt: Int = 0
    var randomGenerator: Random? = null
    private var TAG = "AddListActivity"
    private var btnInfo: ImageView? = null

    lateinit var mAdView: AdView
    private var mInterstitialAd: InterstitialAd? = null
    private lateinit var adView: AdView
    private lateinit var adContainerView: FrameLayout
    /**
     * The global layout listener is never removed and fires on every layout pass, so this flag
     * lets loadBanner run only on the first pass.
     */
    private var initialLayoutComplete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        font = Typeface.createFromAsset(assets, "Lobster_1.3.otf")
        font2 = Typeface.createFromAsset(assets, "PTN57F.ttf")
        val extras = intent.extras
        if (extras != null) {
            // getString returns a nullable String, and toString on null gives the text "null". An
            // intent with extras but no list_name therefore uses a file named null.
            PREF_NAME = extras.getString("list_name").toString()
        }
        setContentView(R.layout.activity_voice_recognition)
        // The completion callback is empty, and the banner and interstitial requests below are
        // issued right away without waiting for it.
        MobileAds.initialize(this) { }
        adContainerView = findViewById(R.id.ad_view_container)

        adView = AdView(this)
        adContainerView.addView(adView)

        // Since we're loading the banner based on the adContainerView size, we need to wait until
        // this view is laid out before we can get the width.
        adContainerView.viewTreeObserver.addOnGlobalLayoutListener {
            if (!initialLayoutComplete) {
                initialLayoutComplete = true
                loadBanner()
            }
        }
        // Only one interstitial load is requested per onCreate. mInterstitialAd stays null until
        // onAdLoaded runs, and any exit before that only writes a log line.
        var adRequest = AdRequest.Builder().build()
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

        // centerTitle searches the window for views whose text matches the activity title, so it
        // runs only after the toolbar is installed and given its title.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionbar: ActionBar? = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)
        actionbar?.setDisplayShowHomeEnabled(true)
        actionbar?.title = getString(R.string.app_name)
        centerTitle()

        layoutListeningBar = findViewById(R.id.layoutListeningBar)
        layoutSpeechList = findViewById(R.id.layout_speechList)
        progressBar = findViewById(R.id.progressBar)
        // The listening bar and the Add/Don't add row stay hidden until a press on the mic or a
        // recognition result shows them.
        layoutListeningBar?.visibility = View.GONE
        textViewMessage = findViewById(R.id.textViewMessage)
        textViewListening = findViewById(R.id.textViewListening)
        textViewTapMic = findViewById(R.id.textViewTapMic)
        micButton = findViewById(R.id.button)
        btnAddSpeech = findViewById(R.id.btnAddSpeech)
        btnNotAddSpeech = findViewById(R.id.btnNotAddSpeech)
        llForAddNotAdd = findViewById(R.id.llForAddNotAdd)
        llForAddNotAdd?.visibility=View.GONE
        btnInfo = findViewById(R.id.btnInfo)

        // Runs only on a fresh start. On recreation, onRestoreInstanceState rebuilds the rows, and
        // loading the file here as well would put every item in mutableList twice. runOnUiThread
        // already runs on the main thread here, so the action runs at once and the flag is set
        // after the load.
        if (savedInstanceState == null) {
            runOnUiThread {
                getItemsFromSharedPreference()
                isNewItemAdded = true      // from now on addViewInLayout() shows a Toast
            }
        }

        btnInfo?.setOnClickListener {
            showAlertDialogForInfo()
        }
        // Confirms the pending result: it appends it, marks the list as changed and returns the
        // screen to the tap-the-mic prompt.
        btnAddSpeech?.setOnClickListener {
            isItemAdded = true
            addViewInLayout(textFromSpeechString)
            textViewMessage?.text = ""
            llForAddNotAdd?.visibility=View.GONE
            textViewTapMic?.visibility=View.VISIBLE
        }
        // Drops the pending result without changing mutableList or isItemAdded.
        btnNotAddSpeech?.setOnClickListener {
            textViewMessage?.text = ""
            llForAddNotAdd?.visibility=View.GONE
            textViewTapMic?.visibility=View.VISIBLE
        }
        // Three cases. If list0 exists, the file is cleared and rewritten, so stale trailing keys
        // vanish: five stored items cut to three leave only list0 to list2. If list0 is missing
        // and items exist, keys are written without clearing. Otherwise the activity finishes
        // without calling setResult, which the platform reports as RESULT_CANCELED with no data.
        findViewById<Button>(R.id.btnSaveSpeech).setOnClickListener {
            val pref:SharedPreferences = getSharedPreferences(PREF_NAME, PRIVATE_MODE)
            if (pref.contains("list0")) {
                // commit is synchronous, so the clear finishes before the loop writes. An empty
                // mutableList here leaves an empty file and still returns RESULT_OK.
                getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit()
                for (i in 0 until mutableList.size) {
                    // Each key gets its own editor and commit, so saving N items makes N
                    // synchronous disk writes.
                    getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("list${i}", mutableList[i]).commit()
                }
                successResult(mutableList)
            }
            else if (!pref.contains("list0") && mutableList.size > 0) {
                for (i in 0 until mutableList.size) {
                    getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("list${i}", mutableList[i]).commit()
                }
                successResult(mutableList)
            }
            else {
                finish()
            }
        }
        // Finishes with RESULT_CANCELED but still attaches the current list.
        findViewById<Button>(R.id.btnCancelSpeech).setOnClickListener {
            cancelResult()
        }
        // Check whether user hasn't granted the RECORD_AUDIO permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            // Request the permission using RecordAudioRequestCode
            checkPermission()
        }

        // Initialize SpeechRecognizer
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        // Free-form language model in the device's default locale. The same intent object is
        // reused for every press of the mic.
        val speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            Locale.getDefault()
        )
        // Callbacks arrive on the main thread, so they change views directly. Only speech start,
        // error and final results change the UI.
        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            // called when the user starts to speak.
            override fun onBeginningOfSpeech() {
                layoutListeningBar?.visibility = View.VISIBLE
                progressBar?.isIndeterminate = true

                textViewTapMic?.visibility = View.GONE
            }

            // called when the user stops speaking.
            override fun onEndOfSpeech() {

            }

            override fun onRmsChanged(rmsdB: Float) {

            }

            // called when an error occurs.
            override fun onError(errorCode: Int) {
                // Resets the screen to idle and shows the message both as a toast and in
                // textViewMessage. It hides Add/Don't add, so only a successful result can be
                // confirmed.
                val errorMessage = getErrorText(errorCode)
                Toast.makeText(this@VoiceRecognitionActivity, errorMessage, Toast.LENGTH_SHORT).show()
                micButton?.setImageResource(R.drawable.ic_mic_black_off)

                layoutListeningBar?.visibility = View.GONE
                progressBar?.isIndeterminate = false

                textViewMessage?.text = errorMessage

                textViewTapMic?.visibility = View.VISIBLE

                llForAddNotAdd?.visibility=View.GONE
            }

            // called when results are received.
            override fun onResults(results: Bundle) {
                micButton?.setImageResource(R.drawable.ic_mic_black_off)
                layoutListeningBar?.visibility = View.GONE
                progressBar?.isIndeterminate = false
                // Only the first entry of the candidate list is used. That single string is shown
                // and kept for the Add button.
                val resultList: ArrayList<String>? = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                textViewMessage?.text = resultList!![0]
                textViewTapMic?.visibility = View.VISIBLE

                textFromSpeechString = resultList!![0]

                // Add/Don't add appears only here, after a result has been stored in
                // textFromSpeechString.
                llForAddNotAdd?.visibility=View.VISIBLE
            }

            override fun onPartialResults(partialResults: Bundle) {
            }

            override fun onEvent(eventType: Int, params: Bundle) {
            }

            override fun onBufferReceived(buffer: ByteArray) {
            }

            override fun onReadyForSpeech(params: Bundle) {
            }
        })
        // Press-to-talk: ACTION_DOWN starts listening and clears the previous message and choice,
        // and ACTION_UP asks the recognizer to stop. Returning false leaves the event unconsumed
        // by this listener.
        micButton?.setOnTouchListener(
            object : View.OnTouchListener {
                override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        speechRecognizer?.stopListening()
                    }
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        micButton?.setImageResource(R.drawable.ic_mic_black_24dp)
                        speechRecognizer?.startListening(speechRecognizerIntent)
                        layoutListeningBar?.visibility = View.VISIBLE
                        progressBar?.isIndeterminate = true
                        textViewMessage?.text=""

                        textViewTapMic?.visibility = View.GONE
                        llForAddNotAdd?.visibility=View.GONE
                    }
                    return false
                }
            }
        )
    }

    /**
     * Back is routed through the same unsaved-changes check as the toolbar up button. Returning
     * true stops the system from also handling the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (isItemAdded) {
                showAlertDialogToSaveData()
            }
            else {
                onBackPressed()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * nextInt(100) gives 0 to 99, and the test randomInt <= 60 passes for 61 of those values. For
     * example, 60 shows the ad if it is loaded and 61 does not. The activity finishes through
     * super.onBackPressed either way.
     */
    override fun onBackPressed() {
        randomGenerator = Random()
        randomInt = randomGenerator!!.nextInt(100)
        if (randomInt <= 60) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
        }
        overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * speechRecognizer is created in onCreate, so it is non-null by the time onDestroy runs.
     * Destroying it releases the recognition service.
     */
    override fun onDestroy() {
        super.onDestroy()
        randomGenerator = null
        speechRecognizer!!.destroy()
    }

    /**
     * The list is stored only when it has items. The unsaved-changes flag is always stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)
        if (mutableList.size > 0) {
            outState.putParcelableArrayList("array_list", mutableList as ArrayList<Parcelable>)
        }
        outState.putBoolean("is_item_added", isItemAdded)
    }

    /**
     * Runs on the new instance, whose mutableList starts empty, so replaying through
     * addViewInLayout rebuilds the list and the rows together. isNewItemAdded is still false at
     * this point because the fresh-start branch was skipped, so no toasts appear until it is set
     * below.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {

        super.onRestoreInstanceState(savedInstanceState)
        // the list is only saved when it has items
        var array_list = (savedInstanceState.getParcelableArrayList<Parcelable>("array_list") ?: ArrayList()) as MutableList<String>
        layoutSpeechList?.removeAllViews()
        for (i in 0 until array_list.size) {
            addViewInLayout(array_list[i])
        }
        isNewItemAdded = true
        // Unsaved changes made before the rotation still ask for confirmation on back.
        isItemAdded = savedInstanceState.getBoolean("is_item_added")
    }

    /**
     * Also used as the request code for the share chooser in onOptionsItemSelected.
     */
    companion object {
        // Request code for the RECORD_AUDIO permission.
        const val RecordAudioRequestCode = 1
    }

    /**
     * The request is asynchronous; onCreate continues and creates the recognizer whether or not
     * permission is granted yet.
     */
    private fun checkPermission() {
        val permission:String = Manifest.permission.RECORD_AUDIO

        ActivityCompat.requestPermissions(this, arrayOf(permission), RecordAudioRequestCode)
    }

    /**
     * A grant only shows a toast, and a denial is silent. A missing permission then shows up when
     * listening fails with ERROR_INSUFFICIENT_PERMISSIONS.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RecordAudioRequestCode && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Maps recognizer error codes to user text. ERROR_AUDIO and ERROR_CLIENT share one message,
     * and any other code gets the generic fallback.
     */
    private fun getErrorText(errorCode: Int): String {
        val message: String
        when (errorCode) {
            SpeechRecognizer.ERROR_AUDIO -> message = "Audio recording error. Try Again!"

            SpeechRecognizer.ERROR_CLIENT -> message = "Audio recording error. Try Again!"

            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> message = "Insufficient permissions. Try Again!"

            SpeechRecognizer.ERROR_NETWORK -> message = "Network erro. Try Again!"

            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> message = "Network timeout. Try Again!"

            SpeechRecognizer.ERROR_NO_MATCH -> message = "No match. Try Again!"

            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> message = "RecognitionService busy. Try Again!"

            SpeechRecognizer.ERROR_SERVER -> message = "error from server. Try Again!"

            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> message = "No speech input. Try Again!"

            else -> message = "Didn't understand, please try again."
        }
        return message
    }

    /**
     * Reads every key in the file, not only listN keys, and sorts the values case-insensitively.
     * Saved order is therefore not kept: stored bread and Apple reload as Apple, bread. When list0
     * is missing, nothing loads and a toast appears, even if other keys exist.
     */
    private fun getItemsFromSharedPreference() {
        var set:MutableList<String> = ArrayList()
        val pref:SharedPreferences = getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        if (pref.contains("list0")) {
            val prefRetrieve = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            for (key in prefRetrieve.all.keys) {
                val str:String? = prefRetrieve.getString(key, "")
                if (str != null) {
                    set.add(str)
                }
            }
            set.sortWith(String.CASE_INSENSITIVE_ORDER)
            for (i in 0 until set.size) {
                addViewInLayout(set[i])
            }
            set.clear()
        }
        else {
            Toast.makeText(this, "No File Found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Appends str to mutableList, then builds a horizontal row with the text, which fills the
     * width at weight 1, and a small delete button. A null str adds no list entry but still builds
     * a row with no text.
     */
    private fun addViewInLayout(str: String?) {
        if (str != null) {
            mutableList.add(str)
        }
        val ll = LinearLayout(this)
        val textViewData = TextView(this)
        val deleteButton = MaterialButton(this, null, R.attr.buttonStyleSmall)
        ll.orientation = LinearLayout.HORIZONTAL
        val llParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        llParams.setMargins(0, 0, 0, 0)
        ll.layoutParams = llParams

        textViewData.textSize = 16F
        textViewData.text = str
        textViewData.setTextColor(ContextCompat.getColor(this, R.color.black))
        textViewData.setPadding(15, 0, 15, 15)
        textViewData.setBackgroundResource(R.drawable.three_integrated_background_color2)
        val textViewDataParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        textViewData.layoutParams = textViewDataParam
        deleteButton.setIconResource(R.drawable.ic_delete_button_24)
        deleteButton.minHeight = 0
        deleteButton.minWidth = 0
        deleteButton.insetBottom = 0
        deleteButton.insetTop = 0
        deleteButton.setBackgroundResource(R.drawable.buttonstyle)
        // Removes the row and the first equal string from mutableList. With duplicate items, a
        // different but equal entry may be removed, yet the list keeps the right values and count.
        // Marks the list as changed so leaving will ask.
        deleteButton.setOnClickListener {
            // Start the animation
            ll.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.right_push_out))
            layoutSpeechList?.removeView(ll)
            if (str != null) {
                mutableList.remove(str)
            }
            isItemAdded = true
        }

        deleteButton.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        ll.addView(textViewData)
        ll.addView(deleteButton)
        layoutSpeechList?.addView(ll)
        // Stays false during the initial load and restore, so only items the user adds produce
        // this toast.
        if (isNewItemAdded) {
            Toast.makeText(this, "$str added successfully", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Finds views whose text matches the activity title. A single match is taken directly;
     * otherwise the first match whose parent is a Toolbar is used. The chosen view is widened to
     * the full width and its text is centred.
     */
    private fun centerTitle() {
        val textViews: ArrayList<View> = ArrayList<View>()
        window.decorView.findViewsWithText(textViews, title, View.FIND_VIEWS_WITH_TEXT)
        if (textViews.size > 0) {
            var titleTextView: AppCompatTextView? = null

            titleTextView = if (textViews.size == 1) {
                textViews[0] as AppCompatTextView
            } else {
                textViews.firstOrNull { it.parent is Toolbar } as AppCompatTextView?
            }
            if (titleTextView != null) {
                val params: ViewGroup.LayoutParams = titleTextView.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                titleTextView.layoutParams = params
                titleTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
        }
    }

    /**
     * Reuses the launching intent to carry the result and copies the list into a new ArrayList for
     * the LIST extra.
     */
    private fun successResult(mutableList:List<String>) {
        val intent = intent
        // send result to calling activity
        intent.putStringArrayListExtra("LIST", ArrayList(mutableList))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun cancelResult() {
        val intent = intent
        // send result to calling activity
        intent.putStringArrayListExtra("LIST", ArrayList(mutableList))
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Leave gets the same 61-in-100 interstitial roll as onBackPressed and finishes without
     * saving. Stay only dismisses the dialog. The buttons and message view are styled after show()
     * because AlertDialog creates them then.
     */
    private fun showAlertDialogToSaveData() {
        val builder = AlertDialog.Builder(this)
        // Set the alert dialog title
        builder.setTitle(fromHtml("<font color='#000000'>Listfy</font>"))
            .setMessage("Are you sure you want to leave activity without saving what you added or changed?")
            .setIcon(R.drawable.listfy_icon)
            .setPositiveButton("Leave") {dialog, which ->
                dialog.dismiss()
                randomGenerator = Random()
                randomInt = randomGenerator!!.nextInt(100)
                if (randomInt <= 60) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.show(this)
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.")
                    }
                }
                finish()
                overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out)

            }
            .setNegativeButton("Stay") {dialog, which ->
                dialog.dismiss()
            }
        val dialog:AlertDialog = builder.create()
        dialog.show()

        dialog.window!!.setBackgroundDrawableResource(R.drawable.alert_dialog_bg2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 14F
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = 14F
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb( 0,153,51))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
        // The non-null assertion relies on the standard message view existing once setMessage has
        // been used and the dialog is shown.
        val messageTextView = dialog.findViewById<TextView>(android.R.id.message)!!
        messageTextView.typeface = font2
        messageTextView.textSize = 18F
        messageTextView.setTextColor(Color.BLACK)
    }
    /**
     * Shows the info_html string resource, rendered through fromHtml, in a dialog with a single OK
     * button.
     */
    private fun showAlertDialogForInfo () {
        val builder = AlertDialog.Builder(this)
        val info = resources.getString(R.string.info_html)
        val spanned = fromHtml(info)
        builder.setTitle("Help")
            .setMessage(spanned)
            .setIcon(R.drawable.listfy_icon)
            .setPositiveButton("OK") {dialog, which ->
                dialog.dismiss()
            }
        val dialog:AlertDialog = builder.create()
        dialog.show()
        dialog.window!!.setBackgroundDrawableResource(R.drawable.three_integrated_background_color2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 14F
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = 14F
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb( 0,153,51))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)

    }
    /**
     * A null input gives an empty Spanned. API 24 and later use FROM_HTML_MODE_LEGACY, and older
     * releases use the deprecated one-argument overload.
     */
    fun fromHtml(html: String?): Spanned {
        val result: Spanned
        if (html == null) {
            // return an empty spannable if the html is null
            return SpannableString("")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            result = Html.fromHtml(html)
        }
        return result

    }

    /**
     * Called once from the first layout pass, when adContainerView has a real width. The adaptive
     * banner width in dp is pixels divided by density: a 1080 px container at density 2.75 gives
     * 392 dp.
     */
    private fun loadBanner() {
        adView.adUnitId = getString(R.string.google_banner)

        // Determine the screen width (less decorations) to use for the ad width.
        var outMetrics = DisplayMetrics()
        val density: Float
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later, the metrics come from the system Resources instead of the
            // deprecated defaultDisplay.getMetrics.
            outMetrics = Resources.getSystem().displayMetrics
            density = outMetrics.density
        } else {
            windowManager.defaultDisplay.getMetrics(outMetrics)
            density = outMetrics.density
        }
        var adWidthPixels = adContainerView.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and set it on the ad view.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this,
            adWidth))

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.map_menu,menu)
        return true
    }

    /**
     * Up follows the same unsaved-changes check as the back key. Exit calls onBackPressed directly
     * and does not ask about unsaved changes. The method returns false in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            if (isItemAdded) {
                showAlertDialogToSaveData()
            }
            else {
                onBackPressed()
            }
        }

        when(item.itemId) {
            R.id.about -> {

                startActivity(Intent(this, AboutApp::class.java))
            }
            R.id.share -> {
                val intent = Intent(android.content.Intent.ACTION_SEND)

                intent.type = "text/plain"

                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Download the app from the link below")
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.belronia.listfy")

                // Opens a chooser to share a plain-text message through any app that accepts
                // ACTION_SEND.
                startActivityForResult(Intent.createChooser(intent, "Select one of the following Applications to share this App"), 1)

            }
            R.id.applist -> {
                startActivity(Intent(this, YosidroidAppList::class.java))
                overridePendingTransition(R.anim.right_push_in, R.anim.right_push_out)
            }
            R.id.exit -> {
                onBackPressed()

            }
            else -> {}
        }
        return false
    }
}
