/*
 * An error carrying only a readable message, as GeocodeUseCase builds it.
 */
package errors

data class AppError(val message: String)
