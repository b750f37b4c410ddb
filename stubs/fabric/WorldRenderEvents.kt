// Stand-in for Fabric API's world render events. The host fires AFTER_TRANSLUCENT once per frame.
package net.fabricmc.fabric.api.client.rendering.v1

import net.fabricmc.fabric.api.client.event.lifecycle.v1.Event
import net.minecraft.class_4587

/**
 * Carries only the matrix stack, unlike Fabric API's fuller context.
 */
class WorldRenderContext(private val matrices: class_4587) { fun matrixStack() = matrices }

object WorldRenderEvents {
    fun interface AfterTranslucent { fun afterTranslucent(context: WorldRenderContext) }

    @JvmField
    val AFTER_TRANSLUCENT = Event<AfterTranslucent> { all -> AfterTranslucent { ctx -> all.forEach { it.afterTranslucent(ctx) } } }
}
