/*
 * An open error base for addresses; AddressRequired is its single no-data case.
 */
package address

open class AddressError

object AddressRequired : AddressError()
