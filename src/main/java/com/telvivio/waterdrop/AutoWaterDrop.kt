package com.telvivio.waterdrop

import net.fabricmc.api.ModInitializer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * onInitialize is empty; all behaviour lives in AutoWaterDropClient instead.
 */
object AutoWaterDrop : ModInitializer {
    /**
     * Logger instance for mod logging.
     */
    private val logger: Logger  = LoggerFactory.getLogger("auto-water-drop")

    /**
     * Called when the mod is initialized.
     */
    override fun onInitialize()  {}
}
