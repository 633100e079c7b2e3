/*
 * Resolves a theme attribute to a colour integer, following a colour resource reference when there
 * is one.
 */
package theme

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** The colour a theme attribute gives, whether it holds a colour or a colour resource. */
fun Context.resolveColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A resourceId of 0 means the attribute held a literal colour, which is found in data.
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}
