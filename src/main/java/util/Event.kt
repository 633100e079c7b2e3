/*
 * Holds the one-shot Event wrapper and two helpers. safeLet runs its block only when both values
 * are non-null, and parseQuery maps a URI's query names to their values.
 */
package util

import android.net.Uri

/** A one-shot event: content always reads it, getContentIfNotHandled only the first time. */
class Event<out T>(val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}

typealias SingleEvent<T> = Event<T>

fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

object UriQueryParser {
    /**
     * A name without a value maps to "", so ?a=1&b= gives {a=1, b=}. A repeated name keeps only
     * its first value.
     */
    fun parseQuery(uri: Uri): Map<String, String> =
        uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
}
