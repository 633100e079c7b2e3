/*
 * Booking data and its text form: a Booking and all it holds is Java-serializable, encode turns it
 * into one Base64 line without wraps, and decodeBooking reverses that, which LoadBookingUseCase
 * uses for the string stored under BOOKING_KEY.
 */
package booking

import android.util.Base64
import geo.Coordinates
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Address, Leg and VehicleType must stay Serializable, or writing a Booking that holds them fails.
 */
data class Address(val description: String? = null, val coordinates: Coordinates? = null) : Serializable

data class Leg(val location: Address? = null) : Serializable

data class VehicleType(val color: Int? = null) : Serializable

enum class BookingStep { PICKING_UP, DROPPING_OFF }

data class Booking(
    var pickup: Address? = null,
    val destination: Address? = null,
    val pickupTime: Long? = null,
    val vehicleType: VehicleType? = null,
    val leg: Leg? = null,
    val bookingStep: BookingStep? = null,
    val estimate: String? = null,
) : Serializable

const val BOOKING_KEY = "BOOKING"

fun Booking.encode(): String = Base64.encodeToString(
    ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(this) } }.toByteArray(), Base64.NO_WRAP
)

/**
 * The cast throws if the stream holds another type.
 */
fun decodeBooking(text: String) = ObjectInputStream(Base64.decode(text, Base64.NO_WRAP).inputStream()).use { it.readObject() as Booking }
