/*
 * Pops the parent fragment manager's back stack on click; with nothing to pop it does nothing.
 */
package listeners

import android.view.View
import androidx.fragment.app.Fragment

/** Up: leaves the fragment's screen. */
class NavigationClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.parentFragmentManager.popBackStack()
    }
}
