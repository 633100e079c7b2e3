/*
 * A generic class with no members, built bare for BookingViewModel's address selection events.
 */
package addressselection

class AddressSelectionEvents<T>
