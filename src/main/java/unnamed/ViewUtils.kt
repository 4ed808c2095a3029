/*
 * Small view helpers: they turn a country code into a mipmap flag by looking up its name at run
 * time, set that flag on an ImageView, and resize part of a text with a span.
 */
package unnamed

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView
import com.brivovel.ambitious.GApplication

object ViewUtils {
    /** The flag of a two-letter country code (a mipmap of that name), or null when there is none. */
    fun getFlagResource(countryCode: String?): Int? {
        val app = GApplication.instance
        // The code is lower-cased first, so "US" and "us" both find the mipmap named us. A null
        // code and a name with no match both give 0, which becomes null.
        val id = countryCode?.let { app.resources.getIdentifier(it.lowercase(), "mipmap", app.packageName) } ?: 0
        return if (id != 0) id else null
    }

    fun loadFlag(context: Context, resId: Int, imageView: ImageView) {
        imageView.setImageResource(resId)
    }

    /** The text with the characters from start to end at sizeSp. */
    fun styleSpeed(context: Context, text: String, start: Int, end: Int, sizeSp: Int): SpannableString {
        val styled = SpannableString(text)
        // With dip set to true the size is scaled by density. start is inclusive and end
        // exclusive.
        styled.setSpan(AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return styled
    }
}
