/*
 * Reads boolean switches from a PreferenceStore and maps the store's Result into a use-case
 * Outcome, passing any AppError through unchanged.
 */
package settings

import result.Outcome
import result.Result
import storage.PreferenceStore

/** The app's switches, kept in the app-wide store; an unreadable store answers Error. */
class SettingsRepository(private val store: PreferenceStore) {
    fun isEnabled(key: String): Outcome.Of<Boolean> = when (val value = store.getBoolean(key)) {
        is Result.Success -> Outcome.Success(value.data)
        is Result.Failure -> Outcome.Error(value.error)
    }

    companion object {
        /**
         * These strings are the keys in the store; renaming one loses the values saved under the
         * old key.
         */
        const val DELIVERY = "DELIVERY_ENABLED"
        const val PAIR = "PAIR_ENABLED"
        const val PAIRING_PROMPT = "PAIRING_PROMPT_NEEDED"
    }
}
