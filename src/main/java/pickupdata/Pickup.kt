/*
 * Holds plain pickup data: a named location, and info that may lack one.
 */
package pickupdata

class PickupLocation(val name: String)

class PickupInfo(val location: PickupLocation?)

class PickupConfig
