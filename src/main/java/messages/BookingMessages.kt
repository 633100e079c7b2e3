/*
 * Holds the string resource id of the address-required message.
 */
package messages

import com.apcurium.MK.CasinoTaxi.R

object BookingMessages {
    val required = R.string.address_required
}
