/*
 * Watches client ticks for a fall that the config treats as dangerous and, near the predicted
 * landing block, uses a water bucket there, then uses it again and puts the view and inventory
 * back. The tick handler drives a small state machine: IDLE predicts the landing through simulate
 * and predictDamage and calls performDrop either at once or after a countdown in
 * pendingPlaceTicks. Success leads to RESTORE and failure to FAIL, and both return to IDLE.
 * performDrop records the original slot, yaw, pitch and any inventory swap, which handleRestore
 * later reads to undo them, so the two must run in that order.
 */
package com.telvivio.waterdrop

import com.telvivio.waterdrop.utils.Config

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1268
import net.minecraft.class_1294
import net.minecraft.class_1713
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_2828
import net.minecraft.class_2868
import net.minecraft.class_310
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_634
import net.minecraft.class_746
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

@Environment(EnvType.CLIENT)
object AutoWaterDropClient : ClientModInitializer {
    /**
     * Set by handleIdle on each prediction tick from simulate's result, and copied to Handler once
     * the place height is reached.
     */
    var predictedLandingPos: class_2338? = null

    private var predictedDamageAmount = 0

    private enum class State { IDLE, RESTORE, FAIL }

    /**
     * origSelected, origYaw and origPitch are captured by performDrop before it changes anything
     * and are written back by restoreSelectionAndView.
     */
    private var origSelected = 0
    private var origYaw = 0f
    private var origPitch = 0f
    /**
     * While this and cfg.lockCamera are both true, each tick resends the player's current rotation
     * to the server. It is set after a successful drop and cleared in handleRestore.
     */
    private var cameraLocked = false

    /**
     * Increments on every enabled tick outside blacklisted dimensions, cooldown ticks included.
     * handleIdle predicts only when this is a multiple of cfg.calcEveryNTicks.
     */
    private var tickCounter = 0
    private var cooldownLeft = 0

    /**
     * When positive, this is the number of ticks left before performDrop runs at pendingPos. While
     * it counts down, the state handlers are skipped.
     */
    private var pendingPlaceTicks = 0
    private var pendingPos: class_2338? = null

    /**
     * Set only when performDrop swapped a stack from main inventory (indices 9..35) into the
     * hotbar, so handleRestore can swap it back.
     */
    private var movedFromInvIndex: Int? = null
    private var movedToHotbarIndex: Int? = null

    /**
     * The hand that placed the water. handleRestore uses it once more and then clears it.
     */
    private var placeHand: class_1268? = null

    private var state = State.IDLE


    override fun onInitializeClient() {

        // Loads the config before any tick reads Config.get.
        Config.HANDLER.load()

        WorldRenderEvents.AFTER_TRANSLUCENT.register { ctx ->
            Handler.world(ctx.matrixStack())
        }

        ClientTickEvents.END_CLIENT_TICK.register { mc ->
            val cfg = Config.get()
            // Pushed to Handler every tick, even while the feature is disabled.
            Handler.fillTargetBlock = cfg.fillTargetBlock

            val world = mc.field_1687 ?: return@register
            val player = mc.field_1724 ?: return@register
            val net = mc.method_1562() as class_634

            if (!cfg.enabled)
                return@register

            // The dimension's identifier string must match a blacklist entry exactly.
            if (world.method_27983().method_29177().toString() in cfg.dimensionBlacklist)
                return@register

            tickCounter++

            if (cooldownLeft > 0) {
                // A cooldown tick skips everything below, including the rotation resend and the
                // placement countdown.
                cooldownLeft--
                return@register
            }

            if (cfg.lockCamera && cameraLocked) {
                net.method_52787(
                    class_2828.class_2831(
                        player.method_36454(),
                        player.method_36455(),
                        player.method_24828(),
                        true
                    )
                )
            }

            // The drop fires on the tick this reaches 0. For example, placeDelayTicks 3 runs
            // performDrop on the third tick after handleIdle set it.
            if (pendingPlaceTicks > 0) {
                pendingPlaceTicks--
                if (pendingPlaceTicks == 0) {
                    pendingPos?.let { pos ->
                        val ok = performDrop(mc, player, net, pos, cfg)
                        if (ok) {
                            cameraLocked = cfg.lockCamera
                            state = State.RESTORE
                        } else {
                            state = State.FAIL
                        }
                    }
                    // Cleared whether or not a drop ran, so a later countdown needs a fresh
                    // position.
                    pendingPos = null
                }
                return@register
            }

            when (state) {
                State.IDLE -> handleIdle(mc, player, net, cfg)
                State.RESTORE -> handleRestore(mc, player, net, cfg)
                State.FAIL -> handleFail(mc, cfg)
            }

        }

    }

    // ---------------- MAIN IDLE PHASE ----------------

    private fun handleIdle(
        mc: class_310,
        player: class_746,
        net: class_634,
        cfg: Config
    ) {
        // The player is not falling, or is in one of the excluded conditions or effects, so
        // Handler is cleared and nothing is predicted.
        if (player.method_24828() || player.method_18798().field_1351 >= 0.0 ||
            player.method_68878() || player.method_7325() || player.method_6059(class_1294.field_5906)
        ) {
            Handler.predictedLandingPos = null
            Handler.isFalling = false
            Handler.takeDamage = false
            return
        }
        // With calcEveryNTicks 2, only even counter values reach the prediction below.
        if (tickCounter % cfg.calcEveryNTicks != 0) return

        val fd = player.field_6017.toDouble()
        // A short fall is still reported as falling, but without a target or danger.
        if (fd < cfg.minFallToPredict) {
            Handler.predictedLandingPos = null
            Handler.isFalling = true
            Handler.takeDamage = false
            return
        }

        // Prediction
        val (pos, bs) = simulate(player)
        predictedLandingPos = pos

        val (dmg, lethal) = predictDamage(player, fd.toFloat(), bs, cfg)
        predictedDamageAmount = dmg
        // With lethalOnly, a fall counts only when predicted damage is at least the current
        // health. Otherwise any damage above 0 counts.
        val dangerous = if (cfg.lethalOnly) lethal else dmg > 0

        Handler.predictedLandingPos = pos
        Handler.isFalling = true
        Handler.takeDamage = dangerous

        if (cfg.showHud && dmg > 0) {
            val tag = if (lethal) " §4LETHAL§e" else ""
            player.method_7353(
                class_2561.method_30163("§l§4Falling. §2Dist: ${ceil(fd)} §e(dmg: ${predictedDamageAmount}${tag})"),
                true
            )
        }

        if (!dangerous || pos == null) return

        // Measured from the player's y to the landing block's y. For example, y 70.0 over a block
        // at 64 gives 6.
        val height = (player.method_19538().field_1351 - pos.method_10264()).toFloat()

        // Aim while inside the aim window
        if (height <= cfg.aimStartHeight && height > cfg.placeHeight) {
            lookAt(mc, player, pos)
        }

        // We still wait until placeHeight line; nothing else to do now
        if (height > cfg.placeHeight) return

        Handler.predictedLandingPos = predictedLandingPos
        Handler.isFalling = true
        Handler.takeDamage = true

        // Prepare water: choose source & start place sequence
        if (cfg.placeDelayTicks > 0) {
            pendingPos = pos
            pendingPlaceTicks = cfg.placeDelayTicks
            return
        }

        val ok = performDrop(mc, player, net, pos, cfg)
        if (ok) {
            cameraLocked = cfg.lockCamera
            state = State.RESTORE
        } else {
            state = State.FAIL
        }
    }

    // ---------------- RESTORE PHASE ----------------

    private fun handleRestore(
        mc: class_310,
        player: class_746,
        net: class_634,
        cfg: Config
    ) {
        // Pick up water (offhand or mapped hotbar)
        placeHand?.let { mc.field_1761?.method_2919(player, it) }
        // Cleared so that a later restore cannot use the hand again.
        placeHand = null

        // Undo hotbar stack move (only if we moved in inventory -> hotbar)
        val moved = movedFromInvIndex
        val dest = movedToHotbarIndex
        if (moved != null && dest != null) {
            if (dest in 0..8) {
                val handler = player.field_7498
                val s0 = invIndexToHandlerSlot(moved)
                val d0 = invIndexToHandlerSlot(dest)
                // Swapping the same two slots again undoes performDrop's swap, because the
                // three-click move exchanges the two stacks symmetrically.
                moveStackBetweenSlots(mc, player, handler.field_7763, s0, d0)
            }
        }

        // Restore selected hotbar + look
        restoreSelectionAndView(player, net)

        // Reset
        movedFromInvIndex = null
        movedToHotbarIndex = null
        cameraLocked = false
        // The cooldown stops prediction for that many ticks after a save.
        cooldownLeft = cfg.cooldownTicks

        if (cfg.messageOnSave) {
            sendMsg(mc, cfg, "You safe for now")
        }

        state = State.IDLE

        if (cfg.playSounds) {
            player.method_17356(
                class_3417.field_26979,
                class_3419.field_15248,
                1f,
                1f
            )
        }

        Handler.predictedLandingPos = null
        Handler.isFalling = false
        Handler.takeDamage = false
    }

    // ---------------- FAIL PHASE ----------------

    private fun handleFail(mc: class_310, cfg: Config) {
        Handler.predictedLandingPos = null
        Handler.isFalling = false
        Handler.takeDamage = false

        if (cfg.messageOnFail) {
            sendMsg(mc, cfg, "Sorry :<")
        }

        // No cooldown is set here, so if the fall still meets the conditions, the next prediction
        // tick can try again.
        state = State.IDLE
    }

    // ---------------- CORE ACTION ----------------

    private fun performDrop(
        mc: class_310,
        player: class_746,
        net: class_634,
        pos: class_2338,
        cfg: Config
    ): Boolean {
        // These are captured before any slot or rotation change, so the restore goes back to the
        // pre-drop state.
        origSelected = player.method_31548().method_67532()
        origYaw = player.method_36454()
        origPitch = player.method_36455()
        movedFromInvIndex = null
        movedToHotbarIndex = null
        placeHand = null

        // Offhand chain
        if (cfg.preferOffhand && player.method_6079().method_7909() == class_1802.field_8705) {
            lookAt(mc, player, pos)
            placeHand = class_1268.field_5810
            mc.field_1761?.method_2919(player, class_1268.field_5810)
            return true
        }

        // Find water
        val invIndex = findWaterBucketInventoryIndex(player, cfg.hotbarOnly)
        if (invIndex == -1)
            return false

        if (invIndex in 0..8) {
            // The slot is selected locally and also announced to the server with a selection
            // packet.
            if (invIndex != origSelected) {
                player.method_31548().method_61496(invIndex)
                net.method_52787(class_2868(invIndex))
            }
        } else {
            // The bucket is swapped into the currently selected slot so that it ends up in the
            // main hand. For example, with slot 2 selected and the bucket at index 20, handler
            // slots 20 and 38 are exchanged.
            val targetHotbar = origSelected.coerceIn(0, 8)
            val handler = player.field_7498
            val s0 = invIndexToHandlerSlot(invIndex)
            val d0 = invIndexToHandlerSlot(targetHotbar)
            if (s0 == -1 || d0 == -1) return false

            // Swap stacks: s0 <-> d0 using 3 PICKUP clicks
            moveStackBetweenSlots(mc, player, handler.field_7763, s0, d0)
            // Select target hotbar (after swap, water is there)
            player.method_31548().method_61496(targetHotbar)
            net.method_52787(class_2868(targetHotbar))

            movedFromInvIndex = invIndex
            movedToHotbarIndex = targetHotbar
        }

        // The rotation is sent before the item is used, so the use aims at the landing block.
        lookAt(mc, player, pos)
        placeHand = class_1268.field_5808
        mc.field_1761?.method_2919(player, class_1268.field_5808)
        return true
    }

    // ---------------- HELPERS ----------------

    private fun moveStackBetweenSlots(
        mc: class_310,
        player: class_746,
        syncId: Int,
        fromSlot: Int,
        toSlot: Int
    ) {
        // Three left clicks in PICKUP mode: take the source stack, click the target to swap it
        // with the cursor, then drop the target's former stack into the source. If the interaction
        // manager is null, nothing moves.
        val im = mc.field_1761 ?: return
        // 1) Pick up source fully
        im.method_2906(syncId, fromSlot, 0, class_1713.field_7790, player)
        // 2) Place on target (swap approach)
        im.method_2906(syncId, toSlot, 0, class_1713.field_7790, player)
        // 3) Put the stack now on the cursor back into the source slot
        im.method_2906(syncId, fromSlot, 0, class_1713.field_7790, player)
    }

    private fun restoreSelectionAndView(
        player: class_746,
        net: class_634
    ) {
        // Sets the slot and rotation locally and sends both to the server, undoing the changes
        // from performDrop and lookAt.
        net.method_52787(class_2868(origSelected))
        player.method_31548().method_61496(origSelected)
        player.method_36456(origYaw)
        player.method_36457(origPitch)
        net.method_52787(
            class_2828.class_2831(
                origYaw,
                origPitch,
                player.method_24828(),
                true
            )
        )
    }

    private fun sendMsg(mc: class_310, cfg: Config, msg: String) {
        val player = mc.field_1724 ?: return
        // cfg.messageInHud is passed as the same flag that the falling readout in handleIdle sets
        // to true.
        player.method_7353(class_2561.method_30163(msg), cfg.messageInHud)
    }

    /**
     * The first match wins and the hotbar is searched first, so a hotbar bucket is preferred over
     * any in main inventory.
     */
    private fun findWaterBucketInventoryIndex(player: class_746, hotbarOnly: Boolean): Int {
        for (i in 0..8) {
            val s = player.method_31548().method_5438(i)
            if (!s.method_7960() && s.method_7909() == class_1802.field_8705)
                return i
        }

        if (hotbarOnly)
            return -1

        for (i in 9..35) {
            val s = player.method_31548().method_5438(i)
            if (!s.method_7960() && s.method_7909() == class_1802.field_8705)
                return i
        }

        return -1
    }

    /**
     * Hotbar indices map to handler slots 36..44, and main-inventory indices 9..35 keep their
     * number. For example, index 3 maps to 39. Any other index gives -1.
     */
    private fun invIndexToHandlerSlot(invIndex: Int): Int {
        if (invIndex in 0..8)
            return 36 + invIndex

        if (invIndex in 9..35)
            return invIndex

        return -1
    }

    private fun lookAt(mc: class_310, player: class_746, pos: class_2338) {
        val net = mc.method_1562() as class_634

        val eye = player.method_33571()
        // Aims at the horizontal centre of the landing block, at its y coordinate.
        val tgt = class_243(pos.method_10263() + 0.5, pos.method_10264().toDouble(), pos.method_10260() + 0.5)
        val dx = tgt.field_1352 - eye.field_1352
        val dy = tgt.field_1351 - eye.field_1351
        val dz = tgt.field_1350 - eye.field_1350
        val dXZ = sqrt(dx * dx + dz * dz)

        // The yaw is offset by 90 degrees. A target straight along +z (dx 0, dz 1) gives atan2 90,
        // so a yaw of 0, and one along +x gives -90.
        val yaw = (atan2(dz, dx) * 180.0 / Math.PI).toFloat() - 90f
        // A target below the eye gives a positive pitch. For example, dy -3 with dXZ 0 gives 90.
        val pitch = (-atan2(dy, dXZ) * 180.0 / Math.PI).toFloat()

        player.method_36456(yaw)
        player.method_36457(pitch)

        net.method_52787(
            class_2828.class_2831(
                yaw,
                pitch,
                player.method_24828(),
                true
            )
        )
    }

    private fun predictDamage(
        player: class_746,
        fallDistance: Float,
        bs: class_2680?,
        cfg: Config
    ): Pair<Int, Boolean> {
        // With no landing block, damage is 0; otherwise it is fall distance minus 3, which armor
        // does not reduce. For example, fall 10.5 gives 7.5, which truncates to 7.
        var dmg: Float =
            if (bs == null) 0f
            else max(fallDistance - 3f, 0f)

        // The landing block's key matches if it contains any safeBlocks entry as a substring.
        if (bs?.method_26204()?.method_63499()?.let { key ->
                cfg.safeBlocks.any { key.contains(it) }
            } == true)
            dmg = 0f

        // Damage is also cleared when the player has this effect and vertical speed is no faster
        // than -0.08 downward.
        player.method_6112(class_1294.field_5902)?.let { effect ->
            if (effect.method_5578() >= 0 && player.method_18798().field_1351 >= -0.08)
                dmg = 0f
        }

        val dmgInt = dmg.toInt()
        // Health at or below the truncated damage counts as lethal. For example, health 7 with
        // damage 7 is lethal.
        val lethal = player.method_6032() <= dmgInt

        return dmgInt to lethal
    }

    private fun shouldSkip(
        player: class_746,
        cfg: Config
    ): Boolean {
        // Applies the same conditions as handleIdle's early return plus its tick check, and
        // returns true when prediction should be skipped.
        if (player.method_24828() || player.method_18798().field_1351 >= 0.0)
            return true

        if (player.method_68878() || player.method_7325() || player.method_6059(class_1294.field_5906))
            return true

        if (tickCounter % cfg.calcEveryNTicks != 0)
            return true

        return false
    }

    /**
     * The result is the first colliding block, or the first fluid the player's box enters, within
     * 200 ticks. It is (null, null) when nothing is hit.
     */
    private fun simulate(player: class_746): Pair<class_2338?, class_2680?> {
        val world = player.method_37908()
        var pos = player.method_19538()
        var vel = player.method_18798()
        // The player's box is 0.6 wide and 1.8 tall, with the base at the position's y.
        val width = 0.6
        val height = 1.8
        val yThreshold = 0.1
        val maxTicks = 200
        val gravity = -0.08
        val drag = 0.98
        // Velocity is per tick: each step moves a twentieth of it, and gravity and drag apply
        // once a tick.
        val dt = 0.05
        // This gives 20 substeps per tick, so the loop runs at most 4000 substeps.
        val stepsPerTick = (1 / dt).roundToInt()

        for (i in 0 until maxTicks * stepsPerTick) {
            if (i % stepsPerTick == 0)
                // Gravity is added before drag. For example, a vy of -1.0 becomes -1.08 * 0.98 =
                // -1.0584.
                vel = vel.method_1031(0.0, gravity, 0.0).method_18805(drag, drag, drag)
            pos = pos.method_1031(vel.field_1352 * dt, vel.field_1351 * dt, vel.field_1350 * dt)

            val aabb = class_238(
                pos.field_1352 - width / 2, pos.field_1351, pos.field_1350 - width / 2,
                pos.field_1352 + width / 2, pos.field_1351 + height, pos.field_1350 + width / 2
            )

            // Scans a 4x4 column area from offset -2 to +1 on x and z, on two block rows.
            for (dx in -2..1) for (dz in -2..1) {
                for (dy in 0..1) {
                    // The rows are the block below the feet and the block containing the feet.
                    val checkY = floor(pos.field_1351 - 1).toInt() + dy
                    val checkPos = class_2338(floor(pos.field_1352 + dx).toInt(), checkY, floor(pos.field_1350 + dz).toInt())
                    val state = world.method_8320(checkPos)

                    // Only states that pass these checks and have a non-empty collision shape are
                    // tested box by box.
                    if (!state.method_26215() && !state.method_45474() && !state.method_26220(world, checkPos).method_1110()) {
                        val shape = state.method_26220(world, checkPos)
                        for (box in shape.method_1090()) {
                            val worldBox = box.method_989(checkPos.method_10263().toDouble(), checkPos.method_10264().toDouble(), checkPos.method_10260().toDouble())
                            if (aabb.method_994(worldBox)) {
                                val playerFeetY = aabb.field_1322
                                val blockTopY = worldBox.field_1325
                                // The feet must lie between 0.1 above the box top and 0.9 below
                                // it. For a top at 64, feet at 63.95 are accepted and feet at 63.0
                                // are not.
                                if (playerFeetY <= blockTopY + yThreshold && playerFeetY >= blockTopY - height * 0.5)
                                    return Pair(checkPos, state)
                            }
                        }
                    }

                    // A non-empty fluid counts as a landing once the player's box enters its block,
                    // even without a collision shape.
                    if (!state.method_26227().method_15769() && aabb.method_994(class_238(checkPos)))
                        return Pair(checkPos, state)
                }
            }
        }

        return Pair(null, null)
    }

}
