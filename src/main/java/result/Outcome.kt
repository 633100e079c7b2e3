/*
 * Of narrows Outcome so that a use case's type admits only Success or Error. Error, typed
 * Of<Nothing>, fits any Of<T>.
 */
package result

import errors.AppError

/**
 * Completed and Failure answer an action; a use case answers Of: Success with its data, or Error.
 */
sealed class Outcome {
    object Completed : Outcome()
    object Failure : Outcome()
    sealed class Of<out T> : Outcome()
    data class Success<out T>(val data: T) : Of<T>()
    data class Error(val error: AppError? = null) : Of<Nothing>()
}
