/*
 * Keeps preferences in one file per user, named after an explicit userId or the id stored under
 * LOGGED_IN_USER_ID in userStorage.
 */
package app.prefs

import android.content.Context
import result.Result
import storage.PreferenceStore

class UserPreferenceStore(
    private val userStorage: PreferenceStore,
    applicationId: String,
    context: Context
) : BasePreferenceStore(applicationId, context) {

    /**
     * For example, prefsName "com.x.prefs" and user "42" give "com.x.prefs.42", and with no user
     * at all the name is null.
     */
    override fun resolvePrefsName(userId: String?): String? {
        return userId?.let { "$prefsName.$it" } ?: userStorage
            .getString("LOGGED_IN_USER_ID")
            .let { if (it is Result.Success) "$prefsName.${it.data}" else null }
    }
}
