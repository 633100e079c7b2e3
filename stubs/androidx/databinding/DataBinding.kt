// Stand-in for the androidx data-binding runtime, which no registry serves. A data-bound layout's
// root carries its binding class's name as android:tag; bind() builds that class over the view.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {
    /**
     * This stub only stores the owner, whereas the library's setter also ties bound LiveData to
     * this owner's lifecycle.
     */
    var lifecycleOwner: LifecycleOwner? = null
}

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val view = inflater.inflate(layoutId, parent, false)
        if (attachToParent) parent?.addView(view)
        return checkNotNull(bind(view)) { "layout has no binding" }
    }

    /** Null for a view that is not a data-bound layout's root. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : ViewDataBinding> bind(root: View): T? = (root.tag as? String)
        ?.let { Class.forName(it).getConstructor(View::class.java).newInstance(root) as T }
}
