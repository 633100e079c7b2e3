/*
 * Declares an empty generic class with no members of its own.
 */
package vehicletype

class VehicleTypeSource<T>
