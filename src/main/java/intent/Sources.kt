/*
 * Reads and clears one intent's data and extras; clearing changes that intent itself. getUri
 * always succeeds, with null when there is no data, while getExtras fails without extras.
 */
package intent

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import result.Result

/** The data of an intent; clear() removes it from that intent. */
class UriSource(private val intent: Intent) {
    fun getUri(): Result<Uri?> = Result.Success(intent.data)

    fun clear() {
        intent.data = null
    }
}

/** The extras of an intent; remove() takes a key out of that intent. */
class ExtrasSource(private val intent: Intent) {
    fun getExtras(): Result<Bundle> = intent.extras?.let { Result.Success(it) } ?: Result.Failure()

    fun remove(key: String) = intent.removeExtra(key)
}
