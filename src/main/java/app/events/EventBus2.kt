package app.events

/**
 * The app's event bus: GuavaEventBusAdapter implements it, and AppComponentImpl hands out one.
 */
interface EventBus2 {
    fun post(event: Any)

    fun register(target: Any)

    fun unregister(target: Any)
}
