/*
 * Defines the params a screen can be opened with and makes them Parcelable, so they travel in an
 * intent extra under EXTRA_NAVIGATION_PARAMS. writeToParcel writes an int tag first and then the
 * payload. createFromParcel reads the tag and then the payload, so both sides must keep the same
 * tags and the same order.
 */
package navigation

import android.os.Parcel
import android.os.Parcelable

sealed class NavigationParams : Parcelable {
    data class RideTrackingParams(val bookingId: String?) : NavigationParams()
    data class WelcomeParams(val uriWithQueries: Map<String, String>) : NavigationParams()
    data class BookingParams(val bookingId: String?) : NavigationParams()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Tags 0, 1 and 2 must match the branches in createFromParcel below.
        when (this) {
            is RideTrackingParams -> dest.apply { writeInt(0) }.writeString(bookingId)
            is WelcomeParams -> dest.apply { writeInt(1) }.writeMap(uriWithQueries)
            is BookingParams -> dest.apply { writeInt(2) }.writeString(bookingId)
        }
    }

    companion object CREATOR : Parcelable.Creator<NavigationParams> {
        /**
         * Reads the tag written by writeToParcel. Any tag other than 0 or 1 is read as
         * BookingParams.
         */
        override fun createFromParcel(source: Parcel): NavigationParams = when (source.readInt()) {
            0 -> RideTrackingParams(source.readString())
            1 -> WelcomeParams(HashMap<String, String>().also { source.readMap(it, null) })
            else -> BookingParams(source.readString())
        }

        override fun newArray(size: Int) = arrayOfNulls<NavigationParams>(size)
    }
}

class VehicleTypeSelection

/** Asks the screen to show the pairing prompt; its action runs onAction. */
class ShowPairingPrompt(val onAction: () -> Unit)

const val EXTRA_NAVIGATION_PARAMS = "EXTRA_NAVIGATION_PARAMS"
