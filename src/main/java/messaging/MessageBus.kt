/*
 * An in-process broadcast bus; MessageSender names the same type.
 */
package messaging

import java.util.concurrent.CopyOnWriteArrayList

/** Delivers each message to every listener. */
class MessageBus {
    /**
     * Copy-on-write, so a listener added during a send does not disturb that send.
     */
    private val listeners = CopyOnWriteArrayList<(Any) -> Unit>()

    fun listen(listener: (Any) -> Unit) {
        listeners += listener
    }

    /**
     * Listeners run synchronously on the sender's thread, in the order added.
     */
    fun send(message: Any) = listeners.forEach { it(message) }
}

typealias MessageSender = MessageBus
