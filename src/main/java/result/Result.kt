/*
 * Wraps a store read: data on success, or an optional AppError on failure.
 */
package result

import errors.AppError

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failure(val error: AppError? = null) : Result<Nothing>()
}
