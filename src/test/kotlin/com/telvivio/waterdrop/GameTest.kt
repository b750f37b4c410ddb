/*
 * Each test gets a fresh start: the global event listener lists are emptied, every saved config
 * field is reset to its default, and Host starts the mod in a temporary game folder. The getters
 * reach the host client's network handler and interaction manager. fall() records the player that
 * play() and hud() read.
 */
package com.telvivio.waterdrop

import com.telvivio.waterdrop.utils.Config
import dev.isxander.yacl3.config.v2.api.SerialEntry
import example.Host
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.Vertex
import net.minecraft.class_746
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** Starts the mod as the example host does, in a new game folder, with the default config. */
abstract class GameTest {
    @TempDir
    lateinit var dir: Path
    lateinit var player: class_746
    val cfg get() = Config.get()
    val net get() = Host.mc.method_1562()
    val im get() = Host.mc.field_1761!!

    @BeforeEach
    fun startGame() {
        // Listeners stay on the global events between tests. Without clearing them, each start
        // would add another set and the mod would run once more per tick.
        ClientTickEvents.END_CLIENT_TICK.listeners.clear()
        WorldRenderEvents.AFTER_TRANSLUCENT.listeners.clear()
        // Copies each @SerialEntry field from a fresh Config onto the instance Config.get()
        // returns, undoing options that earlier tests changed.
        for (field in Config::class.java.fields.filter { it.isAnnotationPresent(SerialEntry::class.java) })
            field.set(cfg, field.get(Config()))
        Host.start(dir)
        net.sent.clear()
    }

    fun fall(height: Double = 30.0, floor: String = "stone", bucket: String = "hotbar") =
        Host.fall(height, floor, bucket).also { player = it }

    /** Ticks until the player is on the ground, then `after` ticks more; returns what each frame drew. */
    fun play(after: Int = 3): List<List<Vertex>> {
        val frames = mutableListOf<List<Vertex>>()
        var onGround = 0
        // Because of <=, this counts the landing tick plus `after` more, so four ground frames by
        // default.
        while (onGround <= after) {
            frames += Host.tick()
            if (player.onGround) onGround++
        }
        return frames
    }

    fun hud() = player.messages.filter { it.second }.map { it.first.toString() }
}
