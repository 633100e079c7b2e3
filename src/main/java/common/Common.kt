/*
 * Shared helpers: the root view model every screen model must refresh, dp-to-pixel conversion and
 * colour lookup from a theme attribute.
 */
package common

import android.app.Application
import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.AndroidViewModel
import theme.resolveColor

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    abstract fun refresh()
}

/**
 * Uses system density and truncates: 3 dp at density 2.625 gives 7.875, so 7.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

fun getColorFromAttr(context: Context, attr: Int): Int = context.resolveColor(attr)
