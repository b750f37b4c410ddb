/*
 * Reads the vertices the mod draws each frame and checks three things: the red outline around the
 * predicted landing block, the cases where nothing is drawn, and what BlockHideManager reports
 * after a fall.
 */
package com.telvivio.waterdrop

import com.telvivio.waterdrop.utils.BlockHideManager
import example.Host
import net.minecraft.class_2338
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class MarkerTest : GameTest() {
    @Test
    fun `a dangerous fall outlines the landing block's 12 edges in red, relative to the camera`() {
        fall()
        var drawn = Host.tick()
        while (drawn.isEmpty()) drawn = Host.tick()
        val cam = Host.mc.field_1773.camera.pos
        val x = (0 - cam.field_1352).toFloat()
        // The landing block is (0, 63, 0), FLOOR_Y, directly under the player.
        val y = (63 - cam.field_1351).toFloat()
        val z = (0 - cam.field_1350).toFloat()
        // Bits of the index pick the corner: bit 0 adds 1 to x, bit 1 adds 1 to y and bit 2 adds 1
        // to z, so index 6 gives (x, y + 1, z + 1).
        val corners = (0..7).map { Triple(x + (it and 1), y + (it shr 1 and 1), z + (it shr 2)) }.toSet()
        // Twelve edges of two vertices each.
        assertEquals(24, drawn.size)
        assertEquals(corners, drawn.map { Triple(it.x, it.y, it.z) }.toSet())
        assertTrue(drawn.all { it.color == listOf(255, 0, 0, 170) })
        // Each edge's two vertices carry its direction as the normal.
        for ((start, end) in drawn.chunked(2)) {
            val direction = listOf(end.x - start.x, end.y - start.y, end.z - start.z)
            for (v in listOf(start, end)) v.normal.zip(direction).forEach { (n, d) -> assertEquals(d, n, 1e-5f) }
        }
        play()
    }

    @Test
    fun `nothing is drawn for a harmless fall, after the save, or with fillTargetBlock off`() {
        fall(floor = "slime_block")
        assertTrue(play().all { it.isEmpty() })
        fall()
        // The last four frames are the landing tick and the three after it, when the water has
        // already been taken back.
        assertTrue(play().takeLast(4).all { it.isEmpty() })
        cfg.fillTargetBlock = false
        fall()
        assertTrue(play().all { it.isEmpty() })
    }

    @Test
    fun `BlockHideManager hides only the block last predicted`() {
        fall()
        play()
        assertTrue(BlockHideManager.shouldHide(class_2338(0, 63, 0)))
        assertFalse(BlockHideManager.shouldHide(class_2338(0, 62, 0)))
    }
}
