/*
 * Two helpers: straight-line distance between coordinates through the platform's Location, and a
 * shortcut to navigateTo.
 */
package androidx.appcompat.widget

import android.location.Location
import androidx.fragment.app.FragmentActivity
import core.Screen
import core.navigateTo
import geo.Coordinates

object l_2 {
    /** Metres between two points; null when there is no second point. */
    fun a(from: Coordinates, to: Coordinates?): Double? = to?.let {
        // distanceBetween writes metres into the first array slot, which is read back and widened
        // to Double.
        FloatArray(1).also { result ->
            Location.distanceBetween(from.latitude, from.longitude, it.latitude, it.longitude, result)
        }[0].toDouble()
    }

    fun A(activity: FragmentActivity, screen: Screen) = navigateTo(activity, screen)
}
