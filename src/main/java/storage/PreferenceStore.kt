/*
 * Declares the key-value store the repositories build on. Writes return nothing, reads wrap their
 * value in a Result, and each call may name a user's file.
 */
package storage

import result.Result

/** A key-value store; a null userId means the store's own choice of file. */
interface PreferenceStore {
    /**
     * userId defaults to null on every call, so leaving it out picks the default file.
     */
    fun remove(key: String, userId: String? = null)
    fun contains(key: String, userId: String? = null): Result<Boolean>
    fun putString(key: String, value: String?, userId: String? = null)
    fun getString(key: String, userId: String? = null): Result<String>
    fun putStringSet(key: String, value: Set<String>?, userId: String? = null)
    fun getStringSet(key: String, userId: String? = null): Result<Set<String>>
    fun putBoolean(key: String, value: Boolean, userId: String? = null)
    fun getBoolean(key: String, userId: String? = null): Result<Boolean>
    fun clear(userId: String? = null)
}
