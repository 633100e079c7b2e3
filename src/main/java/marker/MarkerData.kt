/*
 * The marker view's own pin model, filled from booking pins; the mini style sets both isCompact
 * and type.
 */
package marker

import android.graphics.drawable.Drawable

enum class MarkerType { REGULAR, MINI }

/** What MapMarkerView draws. */
data class MarkerData(
    val label: String? = null,
    val isCompact: Boolean = false,
    val backgroundColorAttr: Int? = null,
    val backgroundColorRes: Int? = null,
    val textColorAttr: Int? = null,
    val textColorRes: Int? = null,
    val etaMinutes: Int? = null,
    val iconDrawable: Drawable? = null,
    val type: MarkerType? = null,
)
