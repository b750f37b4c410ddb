/*
 * Falls are played through Host with the default config, and the checks read what the mod left
 * behind: action-bar lines, item uses, inventory clicks, sent packets, chat messages and sounds.
 * Each test sets options on cfg before calling fall(), and GameTest.startGame resets them before
 * the next test. play() runs on past the landing, so the mod finishes restoring before a second
 * fall in the same test. That lets one test check several cases in a row.
 */
package com.telvivio.waterdrop

import example.Host
import net.minecraft.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import kotlin.math.abs

class FallTest : GameTest() {
    private val water = class_1802.field_8705
    private val main = class_1268.field_5808
    private val off = class_1268.field_5810

    /** Ticks until the first item use, the tick that placed the water. */
    private fun untilPlaced() { while (im.uses.isEmpty() && !player.onGround) Host.tick() }

    @Test
    fun `warns on the action bar with the damage, LETHAL once it reaches health`() {
        cfg.showHud = true
        fall()
        play()
        assertEquals("§l§4Falling. §2Dist: 5.0 §e(dmg: 1)", hud().first())
        // Default health is 20, so damage 20 is the first value marked LETHAL and 19 never is.
        assertTrue("§l§4Falling. §2Dist: 24.0 §e(dmg: 20 §4LETHAL§e)" in hud())
        assertFalse(hud().any { "dmg: 19 §4LETHAL" in it })
        // The landing 60 blocks down is found as early as the one 30 blocks down.
        fall(60.0)
        play()
        assertEquals("§l§4Falling. §2Dist: 5.0 §e(dmg: 1)", hud().first())
    }

    @Test
    fun `damage is the fall less 3 whatever the armor, none on a safe block, only the one landed on`() {
        cfg.showHud = true
        fall()
        play()
        assertTrue(hud().last().endsWith("(dmg: 25 §4LETHAL§e)"))
        // Ten armor leaves the predicted damage unchanged.
        fall().armor = 10
        play()
        assertTrue(hud().last().endsWith("(dmg: 25 §4LETHAL§e)"))
        fall()
        // Water beside the landing column, at the pad's top, does not make the fall safe: the
        // bucket is still used twice, once to place and once to take back.
        Host.mc.field_1687!!.blocks[class_2338(-1, Host.FLOOR_Y + 1, 0)] = class_2680(Block("block.minecraft.water", false, true))
        play()
        assertEquals(listOf(main, main), im.uses)
        // A slime or water floor gives neither a warning nor a placement.
        for (floor in listOf("slime_block", "water")) {
            fall(floor = floor)
            play()
            assertEquals(listOf<String>(), hud())
            assertEquals(listOf<class_1268>(), im.uses)
        }
    }

    @Test
    fun `turns to the landing block inside the aim window and sends the rotation`() {
        fall()
        // Stops at the first tick at or below aimStartHeight.
        while (player.pos.field_1351 - Host.FLOOR_Y > cfg.aimStartHeight) Host.tick()
        // By then exactly one rotation packet, with pitch 90, has been sent, and the bucket has
        // not been used yet.
        assertEquals(listOf(class_2828.class_2831(-90f, 90f, false, true)), net.sent)
        assertEquals(90f, player.pitch)
        assertTrue(im.uses.isEmpty())
        play()
    }

    @Test
    fun `places from the first hotbar bucket at placeHeight, selecting its slot`() {
        fall()
        untilPlaced()
        assertTrue(player.pos.field_1351 - Host.FLOOR_Y <= cfg.placeHeight)
        // The bucket in hotbar slot 3 is selected, announced with a slot packet and emptied by the
        // use.
        assertEquals(listOf(main), im.uses)
        assertEquals(3, player.inventory.selected)
        assertTrue(class_2868(3) in net.sent)
        assertEquals(class_1802.BUCKET, player.inventory.stacks[3].item)
        play()
    }

    @Test
    fun `takes from the off hand first, from the main inventory by three clicks, not with hotbarOnly`() {
        fall(bucket = "offhand")
        untilPlaced()
        assertEquals(listOf(off), im.uses)
        play()

        fall(bucket = "inventory")
        untilPlaced()
        // The bucket reaches the hotbar through the cursor. Click 20 picks up the water bucket,
        // click 36 (hotbar 0) puts it down and takes the sword, and click 20 puts the sword down.
        // The use then empties the bucket in slot 0, which stays selected.
        assertEquals(listOf(20, 36, 20), im.clicks)
        assertEquals(class_1802.BUCKET, player.inventory.stacks[0].item)
        assertEquals("stone_sword", player.inventory.stacks[20].item.toString())
        assertEquals(0, player.inventory.selected)
        play()

        // With hotbarOnly on, the bucket in slot 20 is ignored.
        cfg.hotbarOnly = true
        fall(bucket = "inventory")
        play()
        assertTrue(im.uses.isEmpty() && im.clicks.isEmpty())

        // With preferOffhand off, a bucket held only in the off hand is not used.
        cfg.preferOffhand = false
        fall(bucket = "offhand")
        play()
        assertTrue(im.uses.isEmpty())
    }

    @Test
    fun `placeDelayTicks waits at the fixed position, lethalOnly skips falls that are not lethal`() {
        cfg.placeHeight = 6
        cfg.placeDelayTicks = 2
        fall()
        var ticks = 0
        var reached = -1
        while (im.uses.isEmpty()) {
            Host.tick()
            ticks++
            if (reached < 0 && player.pos.field_1351 - Host.FLOOR_Y <= 6) reached = ticks
        }
        // Placement comes exactly placeDelayTicks after the first tick at or below placeHeight.
        assertEquals(reached + 2, ticks)
        play()

        cfg.placeDelayTicks = 0
        cfg.lethalOnly = true
        // With 40 health, the 25 damage of a 30 block fall is not lethal, so lethalOnly skips it.
        fall().health = 40f
        play()
        assertTrue(im.uses.isEmpty())
    }

    @Test
    fun `the next tick takes the water back and puts slot and rotation back`() {
        cfg.messageOnSave = true
        fall()
        untilPlaced()
        // Packets from the approach are dropped, so only those of the tick after placing are
        // checked.
        net.sent.clear()
        Host.tick()
        // A second main-hand use fills the bucket again. The slot goes back to 0, and the rotation
        // is sent both before and after the slot packet.
        assertEquals(listOf(main, main), im.uses)
        assertEquals(water, player.inventory.stacks[3].item)
        assertEquals(0, player.inventory.selected)
        val rotation = class_2828.class_2831(player.yaw, player.pitch, player.onGround, true)
        assertEquals(listOf(rotation, class_2868(0), rotation), net.sent)
        // With messageOnSave alone, the message goes to chat (the false flag) and the save sound
        // plays.
        assertEquals(listOf("You safe for now" to false), player.messages.map { "${it.first}" to it.second })
        assertEquals(listOf(class_3417.field_26979), player.sounds)
        assertTrue(play().all { it.isEmpty() })
    }

    @Test
    fun `restore undoes the inventory swap, follows the message, sound, lock and cooldown options`() {
        cfg.messageOnSave = true
        cfg.messageInHud = true
        cfg.playSounds = false
        cfg.lockCamera = false
        fall(bucket = "inventory")
        untilPlaced()
        net.sent.clear()
        Host.tick()
        // The same three clicks run again, putting the water bucket back in slot 20 and the sword
        // in slot 0.
        assertEquals(listOf(20, 36, 20, 20, 36, 20), im.clicks)
        assertEquals(water, player.inventory.stacks[20].item)
        assertEquals("stone_sword", player.inventory.stacks[0].item.toString())
        assertEquals(class_2868(0), net.sent.first())
        // messageInHud moves the message to the action bar, and playSounds off silences it.
        assertEquals(listOf("You safe for now"), hud())
        assertTrue(player.sounds.isEmpty())
        play()

        // The second fall starts four ticks after the first landing, inside the 40 tick cooldown,
        // so nothing is drawn or used.
        cfg.cooldownTicks = 40
        fall()
        play()
        fall()
        assertTrue(play().all { it.isEmpty() })
        assertEquals(listOf<class_1268>(), im.uses)
        repeat(40) { Host.tick() }
    }

    @Test
    fun `with no bucket nothing changes, it says Sorry and goes back to idle`() {
        cfg.messageOnFail = true
        fall(bucket = "none")
        play()
        assertEquals(listOf("Sorry :<" to false), player.messages.map { "${it.first}" to it.second })
        // Without a bucket, no slot is selected and no use or click happens. The next fall places
        // as usual, so the mod went back to idle.
        assertTrue(im.uses.isEmpty() && im.clicks.isEmpty() && class_2868(0) !in net.sent)
        assertEquals(0, player.inventory.selected)
        fall()
        play()
        assertEquals(listOf(main, main), im.uses)
    }

    @Test
    fun `nothing is predicted when off, blacklisted, in either mode, under the effect or below minFallToPredict`() {
        val cases = listOf<(class_746) -> Unit>(
            { cfg.enabled = false },
            { cfg.dimensionBlacklist = mutableListOf("minecraft:overworld") },
            { it.creative = true },
            { it.spectator = true },
            { it.effects[class_1294.field_5906] = StatusEffectInstance(0) },
            { cfg.minFallToPredict = 40 },
        )
        // Each case restarts the game, so the setting from the previous case does not carry over.
        for (case in cases) {
            startGame()
            cfg.showHud = true
            case(fall())
            assertTrue(play().all { it.isEmpty() })
            assertTrue(hud().isEmpty() && im.uses.isEmpty())
        }
    }

    @Test
    fun `prediction runs every calcEveryNTicks active ticks`() {
        cfg.showHud = true
        fall()
        play()
        val everyTick = hud().size
        cfg.calcEveryNTicks = 2
        fall()
        play()
        // The count should be about half the every-tick count, give or take one.
        assertTrue(abs(hud().size - everyTick / 2.0) <= 1, "${hud().size} of $everyTick")
    }
}
