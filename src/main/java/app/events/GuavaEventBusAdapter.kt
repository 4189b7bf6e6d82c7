/*
 * Implements EventBus2 by forwarding each post, register and unregister call to a single Guava
 * EventBus that the adapter creates.
 */
package app.events

import com.google.common.eventbus.EventBus

class GuavaEventBusAdapter: EventBus2 {
    val eventBus = EventBus()

    override fun post(event: Any) {
        eventBus.post(event)
    }

    override fun register(target: Any) {
        eventBus.register(target)
    }

    override fun unregister(target: Any) {
        eventBus.unregister(target)
    }
}
