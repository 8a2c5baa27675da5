package com.belronia.listfy

import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView

class AboutApp : Activity() {

    var font: Typeface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)

        val html = getString(R.string.html)
        val styledText = fromHtml(html)
        val tv = findViewById<TextView>(R.id.textView1)
        tv.text = styledText
    }

    /**
     * Returns an empty SpannableString for null input, so callers never get null.
     */
    @SuppressWarnings("deprecation")
    fun fromHtml(html: String?): Spanned {
        val result: Spanned
        if (html == null) {
            // return an empty spannable if the html is null
            return SpannableString("")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            // Single-argument fromHtml is deprecated from N on; the version check above keeps it
            // to older devices, and the annotation covers the warning.
            result = Html.fromHtml(html)
        }
        return result
    }

}
