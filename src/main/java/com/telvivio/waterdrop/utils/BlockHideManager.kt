/*
 * Returns true only when the given block position equals AutoWaterDropClient's current predicted
 * landing position.
 */
package com.telvivio.waterdrop.utils

import com.telvivio.waterdrop.AutoWaterDropClient
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338

@Environment(EnvType.CLIENT)
object BlockHideManager {
    fun shouldHide(pos: class_2338): Boolean {
        return AutoWaterDropClient.predictedLandingPos == pos
    }
}
