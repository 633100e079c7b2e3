/*
 * Builds the vehicle to rate from what LoadBookingUseCase returns. Found and Loaded both carry a
 * booking, whose vehicle type and pickup time form the Vehicle.
 */
package trip

import loadbooking.LoadBookingUseCase
import loadresult.LoadBookingResult
import result.Outcome
import vehicle.Vehicle

/** The trip is the booking in progress, else the stored one; no trip answers Error. */
class TripRepository(private val loadBooking: LoadBookingUseCase) {
    fun ratedVehicle(): Outcome.Of<Vehicle> {
        val trip = when (val result = loadBooking()) {
            is LoadBookingResult.Found -> result.data
            is LoadBookingResult.Loaded -> result.data
            // This Error carries no AppError.
            LoadBookingResult.Empty -> return Outcome.Error()
        }
        return Outcome.Success(Vehicle(trip.vehicleType, trip.pickupTime))
    }
}
