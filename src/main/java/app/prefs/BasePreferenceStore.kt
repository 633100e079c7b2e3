/*
 * Implements PreferenceStore on Android SharedPreferences, and each call picks its file through
 * resolvePrefsName. This lets subclasses choose between one shared file and one file per user.
 * Writes use apply, which queues them asynchronously and returns no success flag. Reads wrap the
 * value in Result and return Failure when no SharedPreferences instance is available.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import result.Result
import storage.PreferenceStore

abstract class BasePreferenceStore(applicationId: String, protected val context: Context) :
    PreferenceStore {
    /**
     * For example, applicationId "com.x" gives "com.x.prefs".
     */
    protected val prefsName = "$applicationId.prefs"

    /**
     * The trailing ?: Unit makes the expression type Unit even when the safe-call chain stops at
     * null.
     */
    override fun remove(key: String, userId: String?) =
        context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)?.edit()
            ?.remove(key)?.apply() ?: Unit

    override fun contains(key: String, userId: String?): Result<Boolean> =
        context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)
            ?.contains(key)
            ?.let { Result.Success(it) }
            ?: Result.Failure()

    override fun putString(key: String, value: String?, userId: String?) =
        context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)?.edit()
            ?.putString(key, value)?.apply() ?: Unit

    /**
     * Because the default is null, a key that is absent also yields Failure, not only a missing
     * preferences instance.
     */
    override fun getString(key: String, userId: String?): Result<String> =
        getPreferences(userId)?.getString(key, null)
            ?.let { Result.Success(it) }
            ?: Result.Failure()

    override fun putStringSet(key: String, value: Set<String>?, userId: String?) =
        context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)?.edit()
            ?.putStringSet(key, value)?.apply() ?: Unit

    /**
     * An absent key yields Success(emptySet()), so a missing entry looks the same as a stored
     * empty set.
     */
    override fun getStringSet(key: String, userId: String?): Result<Set<String>> =
        context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)
            ?.getStringSet(key, emptySet())
            ?.let { Result.Success(it) }
            ?: Result.Failure()

    override fun putBoolean(key: String, value: Boolean, userId: String?) =
        context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)?.edit()
            ?.putBoolean(key, value)?.apply() ?: Unit

    /**
     * An absent key yields Success(false), the same as a stored false.
     */
    override fun getBoolean(key: String, userId: String?): Result<Boolean> =
        context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)
            ?.getBoolean(key, false)
            ?.let { Result.Success(it) }
            ?: Result.Failure()

    override fun clear(userId: String?) {
        context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)?.edit()
            ?.clear()?.apply()
    }

    abstract fun resolvePrefsName(userId: String?): String?

    fun getPreferences(userId: String?): SharedPreferences? {
        return context.getSharedPreferences(resolvePrefsName(userId), Context.MODE_PRIVATE)
    }
}
