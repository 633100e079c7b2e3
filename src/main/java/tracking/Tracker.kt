/*
 * Appends every tracked event, in call order, to a list synchronized for access from several
 * threads. onMenuClosed records a fixed string.
 */
package tracking

import java.util.Collections

/** Records what the app reports for analytics, in order. */
class Tracker {
    val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())

    fun track(event: Any) {
        events += event
    }

    fun onMenuClosed() = track("menu_closed")
}
