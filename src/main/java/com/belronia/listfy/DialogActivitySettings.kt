/*
 * Shows a full-screen, untitled dialog with a yes/no radio choice that is stored under the key
 * "my_settings" in the private "SETTINGS" preferences. When the dialog is created, it reads that
 * stored string back and pre-checks the matching button; any other value leaves the group as the
 * layout defines it. Saving maps the checked button to "yes" or "no", writes it asynchronously,
 * dismisses the dialog and shows a toast. Cancel and back only dismiss, so nothing is written.
 */
package com.belronia.listfy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

class DialogActivitySettings(var activity: Activity) : Dialog(activity) {

    private var radioPriceGroup: RadioGroup? = null
    private var radioYes: RadioButton? = null
    private var radioNo: RadioButton? = null
    private var btnSave: Button? = null
    private var btnCancel: Button? = null
    private var selectedButton: RadioButton? = null

    var font: Typeface? = null
    var font2: Typeface? = null
    var font3: Typeface? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_dialog_settings)
        // Stretches the dialog window to fill the screen instead of wrapping its content.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addListenerOnButton()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

    private fun addListenerOnButton() {

        // These lookups only work after setContentView has inflated the layout in onCreate.
        radioPriceGroup = findViewById<RadioGroup>(R.id.radioPrice)
        radioYes = findViewById<RadioButton>(R.id.radioYes)
        radioNo = findViewById<RadioButton>(R.id.radioNo)

        // restore the saved choice
        val prefs = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
        val name = prefs.getString("my_settings", null)
        // A missing key yields null, so a first launch checks neither button.
        if (name != null && name == "yes") {
            radioPriceGroup!!.check(radioYes!!.id)
        } else if (name != null && name == "no") {
            radioPriceGroup!!.check(radioNo!!.id)
        }

        btnSave = findViewById<Button>(R.id.btnSaveSetting)
        btnSave!!.setOnClickListener { submitForm() }

        btnCancel = findViewById<Button>(R.id.btnCancelSetting)
        btnCancel!!.setOnClickListener {
            dismiss()
        }
    }

    private fun submitForm() {
        // get selected radio button from radioGroup
        val selectedId = radioPriceGroup!!.checkedRadioButtonId

        // find the radiobutton by returned id
        selectedButton = findViewById<RadioButton>(selectedId)

        // With nothing checked, the ID is -1 and the lookup returns null, so neither branch runs
        // and no value is written.
        if (selectedButton === radioYes) {
            val prefs = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("my_settings", "yes")
            editor.apply()
        } else if (selectedButton === radioNo) {
            val prefs = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("my_settings", "no")
            editor.apply()
        }

        // Runs whatever branch was taken, so the dialog closes and the toast appears even when
        // nothing was saved.
        dismiss()
        Toast.makeText(activity, "Good! your settings is successful", Toast.LENGTH_SHORT).show()
    }
}
