/*
 * Reads the NavigationParams parcelled under EXTRA_NAVIGATION_PARAMS from a screen's extras. Null
 * extras or a missing key give null.
 */
package savedstate

import android.os.Bundle
import navigation.EXTRA_NAVIGATION_PARAMS
import navigation.NavigationParams

/** The extras a screen was opened with. */
class SavedState(private val extras: Bundle?) {
    @Suppress("DEPRECATION")
    val navigationParams: NavigationParams? get() = extras?.getParcelable(EXTRA_NAVIGATION_PARAMS)
}
