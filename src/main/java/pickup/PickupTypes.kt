/*
 * Holds the pickup screen's small types and PickupSource, which republishes its last address item
 * as a fresh one-shot event.
 */
package pickup

import androidx.lifecycle.MutableLiveData
import booking.Address

class AddressItem(val address: Address)

class SelectedAddress

class State

class Event

/** The pickup address items; refresh() hands the current one out again. */
class PickupSource {
    private val events = MutableLiveData<util.Event<AddressItem>>()

    fun addressEvents() = events

    fun refresh() {
        // A new Event makes the item unhandled again for observers. Nothing is posted before there
        // is a first value.
        events.value?.let { events.postValue(util.Event(it.content)) }
    }
}
