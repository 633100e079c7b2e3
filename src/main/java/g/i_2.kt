/*
 * Tags fragments by their fully qualified class name, so fragments of one class share a tag.
 */
package g

import androidx.fragment.app.Fragment

object i_2 {
    /** The tag a fragment is shown under. */
    fun h(fragment: Fragment): String = fragment.javaClass.name
}
