/*
 * Device location through the GPS provider, and the tracking event sent when no location is found.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import geo.Coordinates
import tracking.Tracker

/** The device's location, from its GPS provider. */
class LocationProvider(context: Context) {
    private val manager = context.getSystemService(LocationManager::class.java)

    /**
     * Reports whether the provider is switched on, not whether location permission is granted.
     */
    val isEnabled get() = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    @SuppressLint("MissingPermission")
    fun lastLocation() = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { Coordinates(it.latitude, it.longitude) }
}

class LocationNotFoundUseCase(private val tracker: Tracker) {
    fun locationNotFound() = tracker.track("location_not_found")
}
