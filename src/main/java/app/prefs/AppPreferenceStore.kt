/*
 * Uses one app-wide preferences file and ignores every userId passed in.
 */
package app.prefs

import android.content.Context

class AppPreferenceStore(applicationId: String, context: Context) :
    BasePreferenceStore(applicationId, context) {
    override fun resolvePrefsName(userId: String?) = prefsName
}
