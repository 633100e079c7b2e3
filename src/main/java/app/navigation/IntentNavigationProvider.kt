/*
 * Resolves navigation params by first mapping the intent URI's host and path to a params object,
 * and falling back to a parcelable stored in the extras under EXTRA_NAVIGATION_PARAMS. The failure
 * reason from the URI step is dropped, so the caller sees only the extras result or failure. The
 * URI and extras come from the two injected sources, and clearNavigationExtras clears the URI and
 * removes that extra.
 */
package app.navigation

import android.net.Uri
import errors.AppError
import intent.ExtrasSource
import intent.UriSource
import navigation.EXTRA_NAVIGATION_PARAMS
import navigation.NavigationParams
import result.Outcome
import result.Result
import util.UriQueryParser

internal class IntentNavigationProvider(
    private val uriSource: UriSource,
    private val extrasSource: ExtrasSource
) : NavigationProvider {

    /**
     * Gets navigation params from the intent data
     * and if none found returns navigation params from extras.
     * @return navigation params, or a failure if neither data or extras
     * contain any params
     */
    override fun getNavigationParams(): Result<NavigationParams> =
        when (val fromData = getNavigationParamsFromData()) {
            is Result.Success -> fromData
            is Result.Failure -> getNavigationParamsFromExtras()
        }

    @Suppress("ReturnCount")
    private fun getNavigationParamsFromData(): Result<NavigationParams> {
        // Only three host and path pairs map: "ridetracking" with any path, "welcome" only with
        // "/login/business", and "booking" only with "/rating". For example, host "booking" with
        // path "/history" gives null. A bookingId is null when the query lacks that key.
        fun navigationParams(uri: Uri): NavigationParams? {
            return when (uri.host) {
                "ridetracking" ->
                    NavigationParams.RideTrackingParams(UriQueryParser.parseQuery(uri)["bookingId"])

                "welcome" -> {
                    if (uri.path == "/login/business") {
                        NavigationParams.WelcomeParams(
                            uriWithQueries = UriQueryParser.parseQuery(uri)
                        )
                    } else {
                        null
                    }
                }
                "booking" -> {
                    if (uri.path == "/rating") {
                        NavigationParams.BookingParams(
                            bookingId = UriQueryParser.parseQuery(uri)["bookingId"]
                        )
                    } else {
                        null
                    }
                }
                else -> null
            }
        }

        return when (val uriResult = uriSource.getUri()) {
            is Result.Success -> {
                // A successful read that holds a null URI also falls through to the mapping
                // failure below.
                val params = uriResult.data?.let(::navigationParams)

                if (params != null) {
                    Result.Success(params)
                } else {
                    Result.Failure(AppError("Failed to map data to navigation params."))
                }
            }
            is Result.Failure -> Result.Failure(AppError("Failed to get data from intent"))
        }
    }

    private fun getNavigationParamsFromExtras(): Result<NavigationParams> =
        when (val extras = extrasSource.getExtras()) {
            is Result.Success -> {
                // A missing key gives null here, which becomes the failure below.
                val navigationParams =
                    extras.data.getParcelable<NavigationParams>(EXTRA_NAVIGATION_PARAMS)

                if (navigationParams != null) {
                    Result.Success(navigationParams)
                } else {
                    Result.Failure(AppError("Failed to get navigation params."))
                }
            }
            is Result.Failure -> Result.Failure(AppError("Failed to get data from bundle"))
        }

    /**
     * Always reports Completed, because the results of the two calls are not checked.
     */
    override fun clearNavigationExtras(): Outcome {
        uriSource.clear()
        extrasSource.remove(EXTRA_NAVIGATION_PARAMS)

        return Outcome.Completed
    }
}
