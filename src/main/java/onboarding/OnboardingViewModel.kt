/*
 * Backs the onboarding screen. start reads the welcome link's queries from the saved navigation
 * params and publishes them as text, and continueToApp hands control to the callback the creator
 * supplies.
 */
package onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import navigation.NavigationParams
import savedstate.SavedState

typealias OnboardingBaseActivity<T> = core.BaseActivity<T>

class OnboardingViewModel(
    application: Application,
    private val savedState: SavedState,
    private val onContinue: () -> Unit,
) : AndroidViewModel(application) {
    val welcomeText = MutableLiveData<String>()

    /** Publishes the queries of the welcome link it was opened with. */
    fun start() {
        val params = savedState.navigationParams as? NavigationParams.WelcomeParams
        // Any other params, or none, give an empty string. Each query becomes one "key: value"
        // line, so {a=1} gives "a: 1".
        welcomeText.value = params?.uriWithQueries.orEmpty().entries.joinToString("\n") { "${it.key}: ${it.value}" }
    }

    fun continueToApp() = onContinue()
}
