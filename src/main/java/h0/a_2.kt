/*
 * One helper returning DrawableCompat's tint-ready wrapper for a drawable.
 */
package h0

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object a_2 {
    /** Wraps a drawable for tinting. */
    fun h(drawable: Drawable): Drawable = DrawableCompat.wrap(drawable)
}
