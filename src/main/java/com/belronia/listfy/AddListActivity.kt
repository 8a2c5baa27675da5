/*
 * Lets the user build and edit a list of text items kept in a SharedPreferences file, then returns
 * that list to the caller as an activity result. onCreate picks the preferences file from the
 * launching extras, loads its saved values as rows and wires the Add, Save and Cancel buttons.
 * Each row is built by setDataViewInDialog, which also appends the row's text to mutableList, the
 * in-memory copy that Save writes back under the keys list0, list1 and so on. Adding, editing or
 * deleting a row sets isItemAdded, which makes back navigation ask for confirmation first. Banner
 * and interstitial ads load alongside, and after a rotation the rows are rebuilt from the saved
 * instance state instead of from preferences.
 */
package com.belronia.listfy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout

import java.util.Random

/**
 * The screen's state lives in these fields: mutableList mirrors the visible rows in display order,
 * and the two flags control toasts and the leave-without-saving prompt.
 */
class AddListActivity: AppCompatActivity() {

    /**
     * The mode passed to every getSharedPreferences call in this class.
     */
    private var PRIVATE_MODE = Context.MODE_PRIVATE

    /**
     * Holds the row text copied into the edit field when that row's Edit button is tapped.
     */
    var textToEdit: String? = null

    /**
     * The position in mutableList of the row last saved from its edit bar; it is looked up again
     * on each Save.
     */
    var index_of_element = 0

    var font: Typeface? = null
    var font2: Typeface? = null
    var font3: Typeface? = null

    var randomGenerator: Random? = null
    /**
     * The last draw from 0 to 99, which decides whether an interstitial is shown.
     */
    var randomInt = 0
    /**
     * Stays null until the load callback succeeds, and is set back to null after a load failure;
     * it is shown only when non-null.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * The name of the preferences file; onCreate replaces it with the "list_name" extra whenever
     * the intent carries extras.
     */
    private var PREF_NAME = "BASIC_LIST"

    private var TAG = "AddListActivity"

    lateinit var mAdView: AdView
    /**
     * The banner view is created in onCreate and is driven by onResume, onPause and onDestroy.
     */
    private lateinit var adView: AdView
    private lateinit var adContainerView: FrameLayout
    /**
     * Makes loadBanner run on the first global layout only, once the container has a measured
     * width.
     */
    private var initialLayoutComplete = false

    /**
     * The items in row order; adds append, edits replace in place and deletes remove by text, so
     * its order follows the rows on screen.
     */
    var mutableList: MutableList<String> = ArrayList()

    private var inputLayoutOne: TextInputLayout? = null
    private var inputOne: EditText? = null

    /**
     * While false, setDataViewInDialog shows no toast; it is set to true after the initial load,
     * so only later additions are announced.
     */
    var isNewItemAdded = false
    /**
     * Marks unsaved changes; when it is set, back and Up open a confirmation dialog instead of
     * leaving.
     */
    var isItemAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        font = Typeface.createFromAsset(assets, "Lobster_1.3.otf")
        // font2 styles the message text of the leave dialog.
        font2 = Typeface.createFromAsset(assets, "PTN57F.ttf")

        val bundle: Bundle? = intent.extras

        // The preferences name is taken from the extras only when the intent carries any;
        // otherwise the default name stays.
        if (bundle != null) {
        // Reads data from the Bundle
            PREF_NAME = bundle.getString("list_name").toString()
        }
        setContentView(R.layout.activity_add_list)

        // Starts the ads SDK; the completion callback is ignored.
        MobileAds.initialize(this) {}

        adContainerView = findViewById(R.id.ad_view_container)

        adView = AdView(this)
        // The banner view is attached now, but it gets its ad unit and size only later, in
        // loadBanner.
        adContainerView.addView(adView)

        // This listener fires on every layout pass; the flag keeps the banner from loading more
        // than once.
        adContainerView.viewTreeObserver.addOnGlobalLayoutListener {
            if (!initialLayoutComplete) {
                initialLayoutComplete = true
                loadBanner()
            }
        }

        val adRequest = AdRequest.Builder().build()

        // Requests one interstitial per activity creation; the callback stores the result when the
        // load finishes.
        InterstitialAd.load(this,getString(R.string.google_interstitial), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.message ?: "default")
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
            }
        })

        // Initializing the Toolbar
        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbar)
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)

        // centerTitle below searches the window for a view showing this title, so the title must
        // be set first.
        ab?.setTitle(resources.getString(R.string.app_name))

        // Call Center title
        centerTitle()

        // textInputLayout
        inputLayoutOne = findViewById<TextInputLayout>(R.id.input_layout_one)

        inputOne = findViewById<EditText>(R.id.input_one)
        // The watcher validates the field on every change, so an empty field shows its error at
        // once.
        inputOne!!.addTextChangedListener(MyTextWatcher(inputOne!!))

        // Recover list data
        if (savedInstanceState == null) {
            // Rows come from preferences only on first creation, because after a rotation
            // onRestoreInstanceState rebuilds them and loading here too would duplicate them.
            // Called on the main thread, runOnUiThread runs the block at once, so isNewItemAdded
            // is still false while the rows load and no toast appears for each one.
            runOnUiThread {
                getItemsFromSharedPreference()
                isNewItemAdded = true
            }
        }

        val btnAdd : Button = findViewById(R.id.btnAdd)
        btnAdd.setOnClickListener {
            submitForm()
        }

        val btnSave : Button = findViewById(R.id.btnSave)
        btnSave.setOnClickListener {

            // The trim removes spaces and all control characters at both ends.
            val str1 = inputOne?.text.toString().trim { it <= ' ' }

            // Text still in the input field blocks the save until the user adds or clears it.
            if (!str1.isEmpty()) {
                showAlertDialogOnSavingItem(inputOne!!.text.toString().trim { it <= ' ' })
                return@setOnClickListener
            }

            // Three cases: a file that already holds items is rewritten, a new file is written
            // only if there are items, and otherwise the screen just closes.
            val sharedPreferences = getSharedPreferences(PREF_NAME, PRIVATE_MODE)
            if (sharedPreferences.contains("list0")) {
                // Clearing first drops keys beyond the new size; with five stored items and three
                // current ones, only list0 to list2 remain. An emptied list clears the file
                // completely.
                getSharedPreferences(PREF_NAME, PRIVATE_MODE).edit().clear().commit()
                for (i in mutableList.indices) {
                    getSharedPreferences(PREF_NAME, PRIVATE_MODE).edit().putString("list" + i, mutableList[i]).commit()
                }
                successResult(mutableList)
            } else if (!sharedPreferences.contains("list0") && mutableList.size > 0) {
                for (i in mutableList.indices) {
                    getSharedPreferences(PREF_NAME, PRIVATE_MODE).edit().putString("list" + i, mutableList[i]).commit()
                }
                // Both save paths return the list with RESULT_OK.
                successResult(mutableList)
            } else {
                // Nothing is stored and nothing was added, so the screen closes without setting a
                // result.
                finish()
            }
        }
        val btnCancel : Button = findViewById(R.id.btnCancel)
        btnCancel.setOnClickListener {
            // Cancel still attaches the current list, but with RESULT_CANCELED.
            cancelResult()
        }

    }

    /**
     * Widens the action bar title view and centers its text, finding the view by its text because
     * it has no id.
     */
    private fun centerTitle() {
        val textViews = ArrayList<View>()
        window.decorView.findViewsWithText(textViews, title, View.FIND_VIEWS_WITH_TEXT)
        if (textViews.size > 0) {
            var appCompatTextView: AppCompatTextView? = null
            // With only one match, that view is taken as the title; with several, only the one
            // whose parent is the Toolbar is used.
            if (textViews.size == 1) {
                appCompatTextView = textViews[0] as AppCompatTextView
            }else {
                for (v in textViews) {
                    if (v.parent is androidx.appcompat.widget.Toolbar) {
                        appCompatTextView = v as AppCompatTextView
                        break
                    }
                }
            }
            if (appCompatTextView != null) {
                // Setting LayoutParams to Full Width Of the Screen
                val params = appCompatTextView.layoutParams
                // The full width lets the centered text sit in the middle of the toolbar instead
                // of in a view that only wraps its text.
                params.width = LinearLayout.LayoutParams.MATCH_PARENT
                appCompatTextView.layoutParams = params
                appCompatTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
        }


    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key follows the same rule as the Up button: it asks first if there are unsaved
        // changes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isItemAdded) {
                showAlertDialogToSaveData()
            } else {
                onBackPressed()
            }
            // Returning true consumes the key, so the default back handling does not also run.
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onBackPressed() {
        // Display an ad at random
        randomGenerator = Random()
        // The draw is 0 to 99 and values up to 60 show the ad, which is 61 out of 100 outcomes; a
        // draw of 60 shows it, 61 does not.
        randomInt = randomGenerator!!.nextInt(100)

        if (randomInt <= 60) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
        }

        // The transition is set before super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The banner view is paused and resumed together with the activity.
        adView.resume()
    }

    override fun onPause() {
        adView.pause()
        super.onPause()
    }

    public override fun onDestroy() {
        // The banner view is destroyed before the activity goes away.
        adView.destroy()
        randomGenerator = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // An empty list is not written to the state at all, so the restore side falls back to an
        // empty list.
        if (mutableList.size > 0) {
            // Save the user's current state
            outState.putParcelableArrayList("array_list", mutableList as ArrayList<out Parcelable>?)
        }
        // The flag is saved every time so that unsaved changes survive a rotation.
        outState.putBoolean("is_item_added", isItemAdded)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Always call the superclass so it can restore the view hierarchy
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        // The list is only saved when it is not empty
        val list = savedInstanceState.getParcelableArrayList<Parcelable>("array_list") ?: ArrayList()
        // Existing rows are removed first, so rows created by the new layout are not doubled.
        findViewById<LinearLayout>(R.id.layout_wrapper2).removeAllViews()

        for (i in list.indices) {
            // Each restored value goes through setDataViewInDialog, which appends it to
            // mutableList again; isNewItemAdded is still false here, so no toasts appear.
            setDataViewInDialog(list[i].toString())
        }
        // From here on, new additions show their toast.
        isNewItemAdded = true
        // Unsaved changes made before the rotation still ask for confirmation on back.
        isItemAdded = savedInstanceState.getBoolean("is_item_added")
    }

    private fun successResult(mutableList: MutableList<String>) {

        // The launching intent is reused as the result, carrying a copy of the list under "LIST".
        val returnIntent = intent
        returnIntent.putStringArrayListExtra("LIST", ArrayList(mutableList))
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun cancelResult() {

        // Same result extra as successResult, but the caller sees RESULT_CANCELED.
        val returnIntent = intent
        returnIntent.putStringArrayListExtra("LIST", ArrayList(mutableList))
        setResult(Activity.RESULT_CANCELED, returnIntent)
        finish()
    }

    // Function to add a dynamic item row to the list wrapper
    // @Param: str the item text entered by the user
    @SuppressLint("SetTextI18n")
    private fun setDataViewInDialog(str: String?) {
        // Builds one row: a FrameLayout that stacks a lower bar (text, Delete, Edit) and an edit
        // bar (field, Cancel, Save) which stays hidden until Edit is tapped. It adds str to
        // mutableList, clears the input field and may show a toast.
        val layout_wrapper2 = findViewById<LinearLayout>(R.id.layout_wrapper2)
        val frameLayout : FrameLayout = FrameLayout(this)
        val flParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        flParams.setMargins(0, 0, 0, 0)

        frameLayout.layoutParams = flParams

        val linearLayoutLower : LinearLayout = LinearLayout(this)
        val textViewLower : TextView = TextView(this)
        val imageButtonDelete : MaterialButton = MaterialButton(this, null, R.attr.buttonStyleSmall)
        val imageButtonEdit : MaterialButton = MaterialButton(this, null, R.attr.buttonStyleSmall)

        val linearLayoutUpper : LinearLayout = LinearLayout(this)
        val editTextUpper : EditText = EditText(this)
        val imageButtonCancel : MaterialButton = MaterialButton(this, null, R.attr.buttonStyleSmall)
        val imageButtonSave : MaterialButton = MaterialButton(this, null, R.attr.buttonStyleSmall)

        // A null str still gets a row, but it adds no list entry.
        if (str != null) {
            mutableList.add(str)
        }

        linearLayoutUpper.orientation = LinearLayout.HORIZONTAL
        val luLParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        luLParams.setMargins(0, 0, 0, 0)
        linearLayoutUpper.layoutParams = luLParams

        editTextUpper.textSize = 16f
        editTextUpper.setTextColor(ContextCompat.getColor(this, R.color.black))
        editTextUpper.setPadding(15, 0, 15, 15)
        editTextUpper.setBackgroundResource(R.drawable.three_integrated_background_color2)
        // A weight of 1 gives the field the space the wrap-content buttons leave over.
        val etuLParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        editTextUpper.layoutParams = etuLParams

        imageButtonSave.setIconResource(R.drawable.ic_save_button)
        imageButtonSave.minHeight = 0
        imageButtonSave.minWidth = 0
        imageButtonSave.insetBottom = 0
        imageButtonSave.insetTop = 0
        imageButtonSave.setBackgroundResource(R.drawable.buttonstyle)
        imageButtonSave.setOnClickListener {
            val nStr = editTextUpper.text.toString().trim()
            // The new text is checked against every item, ignoring case, before it can replace the
            // row.
            if (compareStringValue(mutableList, nStr)) {
                Toast.makeText(applicationContext, "This item name is a duplicate", Toast.LENGTH_LONG).show()
            } else {
                // The index is looked up from this row's own text, so with several edit bars
                // open each Save changes its own row.
                index_of_element = mutableList.indexOf(textViewLower.text.toString())
                // The list entry and the row's text are changed together, so later edits and
                // deletes can find the entry by the row's text.
                mutableList[index_of_element] = nStr
                textViewLower.text = nStr

                // An edit counts as an unsaved change.
                isItemAdded = true

                // Apply the animation
                linearLayoutUpper.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_push_in))
                // Hide the edit row
                linearLayoutUpper.visibility = View.GONE
            }
        }
        val ibSParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        imageButtonSave.layoutParams = ibSParams

        imageButtonCancel.setIconResource(R.drawable.ic_cancel_button)
        imageButtonCancel.minHeight = 0
        imageButtonCancel.minWidth = 0
        imageButtonCancel.insetBottom = 0
        imageButtonCancel.insetTop = 0
        imageButtonCancel.setBackgroundResource(R.drawable.buttonstyle)
        imageButtonCancel.setOnClickListener {
            // Cancel only hides the edit bar; neither the row nor the list changes.
            linearLayoutUpper.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_push_out))
            linearLayoutUpper.visibility = View.GONE
        }
        val ibCParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        imageButtonCancel.layoutParams = ibCParams

        linearLayoutUpper.addView(editTextUpper)
        linearLayoutUpper.addView(imageButtonCancel)
        linearLayoutUpper.addView(imageButtonSave)

        linearLayoutLower.orientation = LinearLayout.HORIZONTAL
        val llLParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        llLParams.setMargins(0, 0, 0, 0)
        linearLayoutLower.layoutParams = llLParams

        textViewLower.textSize = 16f
        textViewLower.text = str
        textViewLower.setTextColor(ContextCompat.getColor(this, R.color.black))
        textViewLower.setPadding(15, 0, 15, 15)
        textViewLower.setBackgroundResource(R.drawable.three_integrated_background_color2)
        val tvlParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        textViewLower.layoutParams = tvlParams

        imageButtonDelete.setIconResource(R.drawable.ic_delete_button_24)
        imageButtonDelete.minHeight = 0
        imageButtonDelete.minWidth = 0
        imageButtonDelete.insetBottom = 0
        imageButtonDelete.insetTop = 0
        imageButtonDelete.setBackgroundResource(R.drawable.buttonstyle)
        imageButtonDelete.setOnClickListener {
            // The animation starts, but the row is removed right away in the next step.
            frameLayout.startAnimation(AnimationUtils.loadAnimation(this@AddListActivity, R.anim.right_push_out))
            layout_wrapper2.removeView(frameLayout)
            // Remove the current (possibly edited) item text
            mutableList.remove(textViewLower.text.toString())
            // A delete counts as an unsaved change.
            isItemAdded = true
        }
        val ibDParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        imageButtonDelete.layoutParams = ibDParams

        imageButtonEdit.text = "Edit"
        imageButtonEdit.textSize = 12f
        imageButtonEdit.isAllCaps = false
        imageButtonEdit.minHeight = 0
        imageButtonEdit.minWidth = 0
        imageButtonEdit.insetBottom = 0
        imageButtonEdit.insetTop = 0
        imageButtonEdit.setBackgroundResource(R.drawable.buttonstyle)
        imageButtonEdit.setOnClickListener {
            // The edit bar is laid over the row and filled with its current text.
            linearLayoutUpper.visibility = View.VISIBLE
            linearLayoutUpper.startAnimation(AnimationUtils.loadAnimation(this@AddListActivity, R.anim.right_push_in))
            textToEdit = textViewLower.text.toString()
            editTextUpper.setText(textToEdit)

            // Focus on the field also forces the soft keyboard to show.
            requestFocus(editTextUpper)
        }
        val ibEParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        imageButtonEdit.layoutParams = ibEParams

        linearLayoutLower.addView(textViewLower)
        linearLayoutLower.addView(imageButtonDelete)
        linearLayoutLower.addView(imageButtonEdit)

        frameLayout.addView(linearLayoutLower)
        frameLayout.addView(linearLayoutUpper)
        // The edit bar starts hidden, so a new row shows only its text and buttons.
        linearLayoutUpper.visibility = View.GONE
        layout_wrapper2.addView(frameLayout)

        // The input is cleared and its error turned off after every added row, including rows
        // loaded from storage.
        inputOne?.text?.clear()
        inputLayoutOne?.isErrorEnabled = false

        // Announces only additions made after the initial load or restore.
        if (isNewItemAdded) Toast.makeText(this, "$str added successfully", Toast.LENGTH_LONG).show()
    }

    // Validates the input and adds it to the list
    private fun submitForm() {
        // Stops on empty input; validateText has already set the error and the focus.
        if (!validateText()) {
            return
        }

        // Turns the hint back on, since the text watcher turns it off on every change.
        inputLayoutOne?.isHintEnabled = true

        val str1 = inputOne!!.text.toString().trim { it <= ' ' }

        // The check ignores case, so "milk" is refused when "Milk" is already listed.
        if (compareStringValue(mutableList, str1)) {
            inputLayoutOne?.error = getString(R.string.err_msg_duplicate)
            inputOne?.let { requestFocus(it)}
        } else {
            setDataViewInDialog(str1)
            // Only a successful add marks the list as changed.
            isItemAdded = true
        }

    }

    // Text watcher for the text
    inner class MyTextWatcher(private val view: View) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Every change turns the error display on and hides the hint until submitForm or
            // validateText resets them.
            inputLayoutOne?.isErrorEnabled = true
            inputLayoutOne?.isHintEnabled = false
        }

        override fun afterTextChanged(editable: Editable) {
            when (view.id) {
                // Only the main input field is validated, chosen by the watched view's id.
                R.id.input_one -> validateText()
            }
        }
    }


    fun validateText(): Boolean {
        // The text counts as empty after trimming spaces and control characters, so input of only
        // blanks fails.
        if (inputOne?.text.toString().trim { it <= ' ' }.isEmpty()) {
            inputLayoutOne?.error = getString(R.string.err_msg_name)
            inputOne?.let { requestFocus(it)}
            return false
        } else {
            // Valid input clears the error display.
            inputLayoutOne?.isErrorEnabled = false
        }

        return true
    }

    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    // Function to iterate the item list to filter duplicates
    // Returns a boolean value
    private fun compareStringValue(mutableList: MutableList<String>?, str: String): Boolean {
        // Returns true on the first case-insensitive match; a null list gives false.
        mutableList?.forEach {
            if (it.equals(str, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    // Function to retrieve item from share preference if existing
    private fun getItemsFromSharedPreference() {
        val itemList: MutableList<String> = ArrayList()
        // Only the key list0 is checked to decide whether the file has items.
        if (getSharedPreferences(PREF_NAME, PRIVATE_MODE).contains("list0")) {
            val pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE)
            val map = pref.all
            // Every key's value is read whatever the key's name; the map has no set order, so the
            // values are sorted afterwards.
            for (keys in map.keys) {
                if (pref.getString(keys, "") != null) itemList.add(pref.getString(keys, "")!!)
            }
            // For example, banana, Apple and cherry are shown as Apple, banana, cherry.
            itemList.sortWith(String.CASE_INSENSITIVE_ORDER)

            for (i in itemList.indices) {
                // Each value becomes a row and is appended to mutableList in this sorted order.
                setDataViewInDialog(itemList[i])
            }
            itemList.clear()
        } else {
            // Shown when the file has no list0 key, including the first time a list is opened.
            Toast.makeText(this, "No File Found", Toast.LENGTH_SHORT).show()
        }
    }

    // Function to show and alert dialog when the user hits the back button
    private fun showAlertDialogToSaveData() {
        val builder = AlertDialog.Builder(this)

        // The title is passed through fromHtml so that the font color markup applies.
        builder.setTitle(fromHtml("<font color='#000000'>Listfy</font>"))
        .setMessage("Are you sure you want to leave activity without saving what you added " + "or changed?")
        .setIcon(R.drawable.listfy_icon)
            .setPositiveButton("Leave") { dialog, whichButton ->

                dialog.dismiss()

                // Display an ad at random
                randomGenerator = Random()
                // The same 61-in-100 ad chance as onBackPressed.
                randomInt = randomGenerator!!.nextInt(100)

                if (randomInt <= 60) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.show(this)
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.")
                    }
                }

                // The activity finishes whether or not an ad was shown.
                finish()
                // To add a transition animation when finishing this activity
                overridePendingTransition(R.anim.left_push_in, R.anim.left_push_out)
            }
        .setNegativeButton("Stay") { dialog, whichButton ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
        // The background, buttons and message view are styled after show(), once the dialog has
        // built its views.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.alert_dialog_bg2)
        val pButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        pButton.textSize = 14f
        nButton.textSize = 14f
        pButton.setTextColor(Color.rgb(0, 153, 51))
        nButton.setTextColor(Color.RED)

        // The message view is looked up by the framework id android.R.id.message and restyled with
        // font2.
        val textView = dialog.findViewById<TextView>(android.R.id.message)!!
        textView.typeface = font2
        textView.textSize = 18f
        textView.setTextColor(Color.BLACK)
    }

    private fun showAlertDialogOnSavingItem(str: String) {
        val builder = AlertDialog.Builder(this)
        // The pending input is shown in bold red inside the message.
        val text = "The item <b><font color='#FF0000'>$str</font></b> need to be added to the pool or delete it from input text editor before you         proceed saving the operation."
        val htmlAsString: Spanned = fromHtml(text)

        builder.setTitle("Oops!")
        .setMessage(htmlAsString)
        .setIcon(R.drawable.listfy_icon)
            .setPositiveButton("OK") { dialog, whichButton ->
                dialog.dismiss()
            }

        val dialog = builder.create()
        dialog.show()
        dialog.window!!.setBackgroundDrawableResource(R.drawable.alert_dialog_bg2)
        val pButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        pButton.textSize = 14f
        nButton.textSize = 14f
        pButton.setTextColor(Color.rgb(0, 153, 51))
        nButton.setTextColor(Color.RED)

    }

    fun fromHtml(html: String?): Spanned {
        return when {
            // A null input gives an empty Spanned instead of a null result.
            html == null -> {
                SpannableString("")
            }
            // From API 24 on, the two-argument form with legacy mode is used; older versions use
            // the one-argument form.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            }
            else -> {
                @Suppress("DEPRECATION")
                Html.fromHtml(html)
            }
        }
    }

    /**
     * Loads a banner ad into the ad view.
     */
    @Suppress("DEPRECATION")
    private fun loadBanner() {
        // Set the ad unit ID
        adView.adUnitId = getString(R.string.google_banner)

        // Determine the screen density and metrics to use for the ad width.
        var outMetrics = DisplayMetrics()
        // On API 30 and newer, the density comes from the system resources; older versions read it
        // from the default display.
        val density =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    outMetrics = Resources.getSystem().displayMetrics
                    outMetrics.density
                }
                else -> {
                    windowManager.defaultDisplay.getMetrics(outMetrics)
                    outMetrics.density
                }
            }

        // The container width is measured in pixels.
        var adWidthPixels = adContainerView.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            // A container that has no width yet falls back to the full display width.
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // The ad size needs a width in dp: for example, 1080 pixels at density 2.75 gives 392.
        val adWidth = (adWidthPixels / density).toInt()

        // Set the adSize
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth))

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }

    private fun shareApp(sharedLink: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        // Add subject Here
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download the app from the link below")
        // The link is sent as plain text in the share intent.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedLink)
        val titleDialog = "Choose one of the apps to share with"
        val intentChooser = Intent.createChooser(sharingIntent, titleDialog)
        //Start the Intent
        try {
            startActivity(intentChooser)
        } catch (e: ActivityNotFoundException) {
            // Shown when no activity can handle the chooser.
            Toast.makeText(this, "Your device may not support this action", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflator = menuInflater
        // Adds the menu items handled in onOptionsItemSelected.
        inflator.inflate(R.menu.map_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Up is handled like the back key: it asks first if there are unsaved changes.
            android.R.id.home -> {
                if (isItemAdded) {
                    showAlertDialogToSaveData()
                } else {
                    onBackPressed()
                }
            }
            R.id.applist -> {
                // The other screens are started by their action strings, not by class.
                startActivity(Intent("com.belronia.listfy.YOSIDROIDAPPLIST"))
                overridePendingTransition(R.anim.right_push_in, R.anim.right_push_out)
            }
            R.id.share -> {
                shareApp("https://galaxy.store/listfy")
            }
            R.id.about -> {
                startActivity(Intent("com.belronia.listfy.ABOUTAPP"))
            }
            R.id.exit -> {
                // Exit goes through onBackPressed, so it gets the same ad chance but no save
                // prompt.
                onBackPressed()
            }
        }

        // Returns false for every item, after any recognized item has been handled.
        return false
    }
}
