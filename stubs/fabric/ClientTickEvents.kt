// Stand-in for Fabric API's client tick events and its Event type: an event keeps its listeners, and its
// invoker calls them in the order they registered. The host fires END_CLIENT_TICK once per client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1

import net.minecraft.class_310

class Event<T>(private val combine: (List<T>) -> T) {
    /**
     * Public so tests can empty it; Fabric API events offer no way to unregister.
     */
    val listeners = mutableListOf<T>()

    fun register(listener: T) { listeners += listener }

    fun invoker(): T = combine(listeners)
}

object ClientTickEvents {
    fun interface EndTick { fun onEndTick(client: class_310) }

    @JvmField
    val END_CLIENT_TICK = Event<EndTick> { all -> EndTick { mc -> all.forEach { it.onEndTick(mc) } } }
}
