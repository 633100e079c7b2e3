/*
 * Lets code refer to PickupSource under the name PickupRepository.
 */
package repository

typealias PickupRepository = pickup.PickupSource
