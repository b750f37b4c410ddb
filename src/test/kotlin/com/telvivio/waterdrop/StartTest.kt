/*
 * Runs only the client entrypoint against a config file written beforehand. It checks that the
 * JSON5 syntax (a comment, unquoted keys, single quotes) is read, and that exactly one listener is
 * registered for each event.
 */
package com.telvivio.waterdrop

import com.telvivio.waterdrop.utils.Config
import example.Host
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class StartTest {
    @Test
    fun `the client entrypoint loads the config file and registers its tick and render listeners`(@TempDir dir: Path) {
        // The listener lists are global, so entries left by other tests are removed first.
        ClientTickEvents.END_CLIENT_TICK.listeners.clear()
        WorldRenderEvents.AFTER_TRANSLUCENT.listeners.clear()
        Files.createDirectories(dir.resolve("config"))
        Files.writeString(dir.resolve("config/auto_water_drop.json5"), "{\n  // edited\n  placeHeight: 5,\n  safeBlocks: ['hay']\n}")
        // Setting the game folder directly, without Host.start, keeps the main entrypoint and the
        // language loading out of this test.
        FabricLoader.gameDir = dir

        (Host.entrypoints("client").single() as ClientModInitializer).onInitializeClient()

        assertEquals(5, Config.get().placeHeight)
        assertEquals(listOf("hay"), Config.get().safeBlocks)
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size)
        assertEquals(1, WorldRenderEvents.AFTER_TRANSLUCENT.listeners.size)
    }
}
