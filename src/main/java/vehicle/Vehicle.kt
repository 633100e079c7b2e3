/*
 * Pairs an optional vehicle type with an optional date.
 */
package vehicle

import booking.VehicleType

data class Vehicle(val type: VehicleType?, val date: Long?)
