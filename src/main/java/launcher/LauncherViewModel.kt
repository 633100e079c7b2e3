/*
 * Decides where an app launch goes and hands the choice to the open callback.
 */
package launcher

import android.app.Activity
import androidx.lifecycle.ViewModel
import app.navigation.NavigationProvider
import com.belronex.passengerapp.presentation.main.MainActivity
import com.belronex.passengerapp.presentation.onboarding.presentation.OnboardingActivity
import navigation.NavigationParams
import result.Result

typealias BaseActivity<T> = core.BaseActivity<T>

/** Routes a launch: a welcome link to onboarding, anything else to the main screen with its params. */
class LauncherViewModel(
    private val navigationProvider: NavigationProvider,
    private val open: (Class<out Activity>, NavigationParams?) -> Unit,
) : ViewModel() {
    fun onLaunch() {
        // Params are null when the provider fails; the main screen then opens with no params.
        val params = (navigationProvider.getNavigationParams() as? Result.Success)?.data
        open(if (params is NavigationParams.WelcomeParams) OnboardingActivity::class.java else MainActivity::class.java, params)
        // Cleared only after opening, so the params are passed on first and a later pass over the
        // same intent does not route again.
        navigationProvider.clearNavigationExtras()
    }
}
