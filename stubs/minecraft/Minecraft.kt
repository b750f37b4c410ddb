// Stand-in for Minecraft, the host game, written from the mod's callers. The client holds a world that
// answers the blocks the host set (air elsewhere), a player that keeps its messages, sounds, rotation,
// inventory and effects, a network handler that keeps the packets sent, an interaction manager that uses
// buckets and clicks inventory slots, and a renderer whose buffers keep the vertices each frame drew.
// Nothing else of the game is simulated: the host (example/) moves the player and fires the events.
package net.minecraft

class class_2960(private val namespace: String, private val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        @JvmStatic fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

class class_2561 private constructor(private val literal: String, val key: String? = null) {
    /** The label the host loaded from the language files for a translatable text, else its key. */
    override fun toString() = key?.let { translations[it] } ?: literal

    companion object {
        @JvmField val translations = mutableMapOf<String, String>()
        @JvmStatic fun method_30163(text: String) = class_2561(text)
        @JvmStatic fun method_43471(key: String) = class_2561(key, key)
        @JvmStatic fun method_43473() = class_2561("")
    }
}

open class class_437(val title: class_2561)

data class class_243(@JvmField val field_1352: Double, @JvmField val field_1351: Double, @JvmField val field_1350: Double) {
    fun method_1031(dx: Double, dy: Double, dz: Double) = class_243(field_1352 + dx, field_1351 + dy, field_1350 + dz)
    fun method_18805(x: Double, y: Double, z: Double) = class_243(field_1352 * x, field_1351 * y, field_1350 * z)
    fun method_1020(other: class_243) = method_1031(-other.field_1352, -other.field_1351, -other.field_1350)
}

data class class_2338(private val x: Int, private val y: Int, private val z: Int) {
    fun method_10263() = x
    fun method_10264() = y
    fun method_10260() = z
}

class class_238(
    private val minX: Double, @JvmField val field_1322: Double, private val minZ: Double,
    private val maxX: Double, @JvmField val field_1325: Double, private val maxZ: Double
) {
    /** The full cube of a block. */
    constructor(pos: class_2338) : this(pos.method_10263().toDouble(), pos.method_10264().toDouble(), pos.method_10260().toDouble(),
        pos.method_10263() + 1.0, pos.method_10264() + 1.0, pos.method_10260() + 1.0)

    fun method_989(dx: Double, dy: Double, dz: Double) =
        class_238(minX + dx, field_1322 + dy, minZ + dz, maxX + dx, field_1325 + dy, maxZ + dz)

    fun method_994(o: class_238) = minX < o.maxX && maxX > o.minX && field_1322 < o.field_1325 &&
        field_1325 > o.field_1322 && minZ < o.maxZ && maxZ > o.minZ
}

/** A block: a full solid cube, a fluid (no collision shape), or neither (air). */
class Block(private val key: String, val solid: Boolean, val fluid: Boolean) {
    fun method_63499() = key

    companion object { val AIR = Block("block.minecraft.air", false, false) }
}

class VoxelShape(private val boxes: List<class_238>) {
    fun method_1110() = boxes.isEmpty()
    fun method_1090() = boxes
}

class FluidState(private val empty: Boolean) { fun method_15769() = empty }

class class_2680(private val block: Block) {
    fun method_26204() = block
    fun method_26215() = block === Block.AIR
    /** Blocks that are not solid are passed over, as the game does with replaceable ones. */
    fun method_45474() = !block.solid
    /**
     * Here world and pos are ignored: a solid block gives one full cube and any other block an
     * empty shape. In Minecraft the shape follows the block state, so slabs and stairs are
     * partial.
     */
    fun method_26220(world: ClientWorld, pos: class_2338) =
        VoxelShape(if (block.solid) listOf(class_238(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)) else emptyList())
    fun method_26227() = FluidState(!block.fluid)
}

class RegistryKey(private val id: class_2960) { fun method_29177() = id }

class ClientWorld(dimension: class_2960) {
    private val key = RegistryKey(dimension)
    val blocks = mutableMapOf<class_2338, class_2680>()

    fun method_27983() = key
    fun method_8320(pos: class_2338) = blocks[pos] ?: class_2680(Block.AIR)
}

class Item(private val name: String) { override fun toString() = name }

object class_1802 {
    @JvmField val field_8705 = Item("water_bucket")
    @JvmField val BUCKET = Item("bucket")
    @JvmField val AIR = Item("air")
}

class ItemStack(@JvmField var item: Item = class_1802.AIR) {
    fun method_7960() = item == class_1802.AIR
    fun method_7909() = item
}

class PlayerInventory {
    /** 0..8 the hotbar, 9..35 the main inventory. */
    val stacks = Array(36) { ItemStack() }
    val offHand = ItemStack()
    var selected = 0

    fun method_67532() = selected
    fun method_61496(slot: Int) { selected = slot }
    fun method_5438(index: Int) = stacks[index]
}

/** The player's inventory screen: slots 9..35 are inventory 9..35, slots 36..44 the hotbar 0..8. */
class ScreenHandler(@JvmField val field_7763: Int) { var cursor = ItemStack() }

class StatusEffect(private val name: String) { override fun toString() = name }

class StatusEffectInstance(private val amplifier: Int) { fun method_5578() = amplifier }

object class_1294 {
    @JvmField val field_5906 = StatusEffect("effect that stops prediction")
    @JvmField val field_5902 = StatusEffect("effect that cancels slow fall damage")
}

enum class class_1268 { field_5808, field_5810 }

enum class class_1713 { field_7790 }

class SoundEvent(private val name: String) { override fun toString() = name }

object class_3417 { @JvmField val field_26979 = SoundEvent("save sound") }

enum class class_3419 { field_15248 }

class class_746(private val world: ClientWorld) {
    var pos = class_243(0.0, 0.0, 0.0)
    var velocity = class_243(0.0, 0.0, 0.0)
    var onGround = false
    @JvmField var field_6017 = 0.0
    var yaw = 0f
    var pitch = 0f
    var creative = false
    var spectator = false
    var armor = 0
    var health = 20f
    val effects = mutableMapOf<StatusEffect, StatusEffectInstance>()
    val inventory = PlayerInventory()
    @JvmField val field_7498 = ScreenHandler(0)
    val messages = mutableListOf<Pair<class_2561, Boolean>>()
    val sounds = mutableListOf<SoundEvent>()

    fun method_24828() = onGround
    fun method_18798() = velocity
    fun method_68878() = creative
    fun method_7325() = spectator
    fun method_6059(effect: StatusEffect) = effect in effects
    fun method_6112(effect: StatusEffect) = effects[effect]
    fun method_7353(text: class_2561, overlay: Boolean) { messages += text to overlay }
    fun method_19538() = pos
    /**
     * Eye height is fixed at the standing 1.62. In Minecraft it follows the pose and is lower when
     * sneaking.
     */
    fun method_33571() = pos.method_1031(0.0, 1.62, 0.0)
    fun method_36454() = yaw
    fun method_36455() = pitch
    fun method_36456(yaw: Float) { this.yaw = yaw }
    fun method_36457(pitch: Float) { this.pitch = pitch }
    fun method_31548() = inventory
    fun method_6079() = inventory.offHand
    fun method_17356(sound: SoundEvent, category: class_3419, volume: Float, pitch: Float) { sounds += sound }
    fun method_6096() = armor
    fun method_6032() = health
    fun method_37908() = world
}

class class_2828 {
    data class class_2831(val yaw: Float, val pitch: Float, val onGround: Boolean, val flag: Boolean)
}

data class class_2868(val slot: Int)

class class_634 {
    val sent = mutableListOf<Any>()

    fun method_52787(packet: Any) { sent += packet }
}

class InteractionManager {
    val uses = mutableListOf<class_1268>()
    val clicks = mutableListOf<Int>()

    /** A water bucket in that hand places its water and turns empty; an empty bucket takes water back. */
    fun method_2919(player: class_746, hand: class_1268) {
        uses += hand
        val stack = if (hand == class_1268.field_5810) player.method_6079() else player.inventory.stacks[player.inventory.selected]
        stack.item = when (stack.item) {
            class_1802.field_8705 -> class_1802.BUCKET
            class_1802.BUCKET -> class_1802.field_8705
            else -> stack.item
        }
    }

    /** A pickup click swaps the slot's stack with the cursor's: it picks up, puts down or exchanges. */
    fun method_2906(syncId: Int, slot: Int, button: Int, action: class_1713, player: class_746) {
        clicks += slot
        val index = if (slot >= 36) slot - 36 else slot
        val stacks = player.inventory.stacks
        stacks[index] = player.field_7498.cursor.also { player.field_7498.cursor = stacks[index] }
    }
}

class Camera { var pos = class_243(0.0, 0.0, 0.0); fun method_19326() = pos }

class GameRenderer { val camera = Camera(); fun method_19418() = camera }

class class_1921 private constructor() {
    companion object {
        private val LINES = class_1921()
        @JvmStatic fun method_23594() = LINES
    }
}

class class_4587 {
    class class_4665

    private val entry = class_4665()

    fun method_23760() = entry
}

data class Vertex(val x: Float, val y: Float, val z: Float, var color: List<Int> = emptyList(), var normal: List<Float> = emptyList())

/** Keeps the vertices written to it; entries are identity transforms. */
class class_4588 {
    val vertices = mutableListOf<Vertex>()

    fun method_56824(entry: class_4587.class_4665, x: Float, y: Float, z: Float) = apply { vertices += Vertex(x, y, z) }
    fun method_1336(r: Int, g: Int, b: Int, a: Int) = apply { vertices.last().color = listOf(r, g, b, a) }
    fun method_60831(entry: class_4587.class_4665, x: Float, y: Float, z: Float) = apply { vertices.last().normal = listOf(x, y, z) }
}

interface class_4597 {
    fun getBuffer(layer: class_1921): class_4588

    /** method_22993 draws what was written: it moves to `drawn`, which the host reads for the frame. */
    class class_4598 : class_4597 {
        private val lines = class_4588()
        val drawn = mutableListOf<Vertex>()

        override fun getBuffer(layer: class_1921) = lines
        fun method_22993() { drawn += lines.vertices; lines.vertices.clear() }
    }
}

class BufferBuilderStorage { private val immediate = class_4597.class_4598(); fun method_23000() = immediate }

class class_310 {
    @JvmField var field_1687: ClientWorld? = null
    @JvmField var field_1724: class_746? = null
    @JvmField var field_1761: InteractionManager? = null
    @JvmField val field_1773 = GameRenderer()
    private val network = class_634()
    private val buffers = BufferBuilderStorage()

    fun method_1562() = network
    fun method_22940() = buffers

    companion object {
        var running: class_310? = null
        @JvmStatic fun method_1551() = running!!
    }
}
