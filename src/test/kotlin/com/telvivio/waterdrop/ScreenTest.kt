/*
 * Builds the config screen through ModMenuIntegration and changes options as a user would. It then
 * saves and checks both the config object and the file written to the game folder.
 */
package com.telvivio.waterdrop

import com.telvivio.waterdrop.utils.ModMenuIntegration
import dev.isxander.yacl3.api.Option
import dev.isxander.yacl3.api.YACLScreen
import net.minecraft.class_2561
import net.minecraft.class_437
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ScreenTest : GameTest() {
    private val parent = class_437(class_2561.method_30163("Mods"))
    /**
     * Lazy, so the screen is built only after startGame has reset the config.
     */
    private val screen by lazy { ModMenuIntegration().getModConfigScreenFactory().create(parent) as YACLScreen }

    @Suppress("UNCHECKED_CAST")
    private fun option(name: String) = screen.options.single { it.name.key == "yacl3.config.auto-water-drop:config.$name" } as Option<Any>

    @Test
    fun `an option changed on the screen is saved into the config and its file`() {
        assertEquals(6, screen.config.categories.size)
        // A label whose toString equals its key found no translation in the language file.
        assertTrue((screen.config.categories.map { it.name } + screen.options.map { it.name } + screen.title).all { "$it" != it.key })
        option("placeHeight").requestSet(5)
        screen.save()
        assertEquals(5, cfg.placeHeight)
        // The file lands in config/ under the test's temporary game folder.
        assertTrue("\"placeHeight\": 5," in Files.readString(dir.resolve("config/auto_water_drop.json5")))
    }

    @Test
    fun `reset brings back the binding's default`() {
        // Reset goes to the binding's default, 3 here, not to the value the config held before.
        cfg.minFallToPredict = 7
        option("minFallToPredict").requestSetDefault()
        option("safeBlocks").requestSetDefault()
        screen.save()
        assertEquals(3, cfg.minFallToPredict)
        assertEquals(listOf<String>(), cfg.safeBlocks)
    }
}
