// The host's part, played in place of Minecraft and Fabric Loader: it reads fabric.mod.json, creates the
// entrypoints as the loader would, then plays a fall tick by tick, firing the client tick and world render
// events, and prints what the mod did. With `config name=value ...` it opens the config screen as ModMenu would.
package example

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.telvivio.waterdrop.AutoWaterDropClient
import com.telvivio.waterdrop.utils.BlockHideManager
import com.terraformersmc.modmenu.api.ModMenuApi
import dev.isxander.yacl3.api.Option
import dev.isxander.yacl3.api.YACLScreen
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.*
import java.nio.file.Files
import java.nio.file.Path
import kotlin.math.floor

/**
 * One client serves the whole run. Each fall replaces its world, player and interaction manager,
 * while its network handler and render buffers persist.
 */
object Host {
    const val FLOOR_Y = 63
    /**
     * Registering the client as running makes class_310.method_1551() return it. As a property of
     * Host, it exists before start() runs any entrypoint.
     */
    val mc = class_310().also { class_310.running = it }

    /**
     * A missing resource throws at the !! instead of giving null.
     */
    private fun resource(name: String) = Host::class.java.classLoader.getResourceAsStream(name)!!.reader()

    /** Each entrypoint named in fabric.mod.json: a Kotlin object's instance, else a new instance of the class. */
    fun entrypoints(key: String): List<Any> =
        JsonParser.parseReader(resource("fabric.mod.json")).asJsonObject["entrypoints"].asJsonObject[key].asJsonArray.map {
            // An entry is either a class name string or an object whose "value" holds the name.
            val type = Class.forName(if (it.isJsonObject) it.asJsonObject["value"].asString else it.asString)
            // A Kotlin object exposes its instance in a public static INSTANCE field. Any other
            // class needs a no-argument constructor, or newInstance throws.
            type.fields.find { f -> f.name == "INSTANCE" }?.get(null) ?: type.getDeclaredConstructor().newInstance()
        }

    fun start(gameDir: Path) {
        FabricLoader.gameDir = gameDir
        // Labels are loaded before the entrypoints run, so every translatable text's toString
        // already shows its label. A value that is not a string fails the cast.
        Gson().fromJson(resource("assets/auto-water-drop/lang/en_us.json"), Map::class.java)
            .forEach { (k, v) -> class_2561.translations[k as String] = v as String }
        // All main entrypoints run before any client one.
        entrypoints("main").forEach { (it as ModInitializer).onInitialize() }
        entrypoints("client").forEach { (it as ClientModInitializer).onInitializeClient() }
    }

    /** A floor of one block type under a player `height` blocks above it; the bucket: offhand, hotbar, inventory or none. */
    fun fall(height: Double, floor: String, bucket: String): class_746 {
        val world = ClientWorld(class_2960.method_60655("minecraft", "overworld"))
        // Only a water floor is a fluid without collision. Any other name, slime_block included,
        // makes a solid block.
        val block = Block("block.minecraft.$floor", solid = floor != "water", fluid = floor == "water")
        // This builds a 7 by 7 pad at y 63, so the player at x 0.5, z 0.5 lands on block (0, 63,
        // 0).
        for (x in -3..3) for (z in -3..3) world.blocks[class_2338(x, FLOOR_Y, z)] = class_2680(block)
        val player = class_746(world)
        // The feet start `height` blocks above the pad's top face at 64, so the default 30 puts
        // them at y 94.
        player.pos = class_243(0.5, FLOOR_Y + 1 + height, 0.5)
        // Any other value, such as none, leaves the player without a water bucket.
        when (bucket) {
            "offhand" -> player.inventory.offHand.item = class_1802.field_8705
            "hotbar" -> player.inventory.stacks[3].item = class_1802.field_8705
            "inventory" -> player.inventory.stacks[20].item = class_1802.field_8705
        }
        // Slot 0 is selected, so the main hand holds the sword until the mod selects or swaps in a
        // bucket.
        player.inventory.stacks[0].item = Item("stone_sword")
        mc.field_1687 = world
        mc.field_1724 = player
        // A new interaction manager starts with empty use and click logs. The network handler is
        // not replaced, so its sent list carries over between falls.
        mc.field_1761 = InteractionManager()
        return player
    }

    /** One client tick: the game's motion, END_CLIENT_TICK, then a frame with AFTER_TRANSLUCENT; returns what it drew. */
    fun tick(): List<Vertex> {
        val p = mc.field_1724!!
        // The player never leaves the ground once there, so later ticks only fire events.
        if (!p.onGround) {
            // Gravity is applied, then drag. From rest the first step is (0 - 0.08) * 0.98 =
            // -0.0784, and the speed grows toward -3.92.
            val v = (p.velocity.field_1351 - 0.08) * 0.98
            // A step that would reach or pass 64 snaps the feet onto the pad and zeroes the speed
            // and field_6017 in the same tick.
            if (p.pos.field_1351 + v <= FLOOR_Y + 1) {
                p.pos = class_243(p.pos.field_1352, FLOOR_Y + 1.0, p.pos.field_1350)
                p.onGround = true
                p.velocity = class_243(0.0, 0.0, 0.0)
                p.field_6017 = 0.0
            } else {
                p.pos = p.pos.method_1031(0.0, v, 0.0)
                p.velocity = class_243(0.0, v, 0.0)
                // v is negative, so field_6017 grows by the distance fallen.
                p.field_6017 -= v
            }
        }
        // Listeners run after the motion, so they see this tick's position and speed.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc)
        mc.field_1773.camera.pos = p.method_33571()
        val buffers = mc.method_22940().method_23000()
        // Clearing first makes the result hold only this frame's vertices.
        buffers.drawn.clear()
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(WorldRenderContext(class_4587()))
        return buffers.drawn.toList()
    }

    /** The block whose corner the first vertex drawn marks, back in world coordinates. */
    fun outlined(drawn: List<Vertex>): class_2338 {
        val cam = mc.field_1773.camera.pos
        // Vertices are camera-relative floats, so adding the camera back can give 62.9999 for y
        // 63. The 1e-3 nudge keeps floor at 63.
        return class_2338(floor(drawn[0].x + cam.field_1352).toInt(), floor(drawn[0].y + cam.field_1351 + 1e-3).toInt(), floor(drawn[0].z + cam.field_1350).toInt())
    }
}

fun main(args: Array<String>) {
    Host.start(Path.of("run"))
    // Config mode returns right after start(), before any world or player exists.
    if (args.firstOrNull() == "config") return config(args.drop(1))
    // A height that is not a number throws.
    val player = Host.fall(args.getOrNull(0)?.toDouble() ?: 30.0, args.getOrNull(1) ?: "stone", args.getOrNull(2) ?: "hotbar")
    val net = Host.mc.method_1562()
    val im = Host.mc.field_1761!!
    var outlined: class_2338? = null
    var tick = 0
    var onGround = 0
    // The loop ends after five ticks that finish on the ground, counting the landing tick, so
    // actions after landing are printed too.
    while (onGround < 5) {
        val drawn = Host.tick()
        tick++
        val did = mutableListOf<String>()
        // Every log is cleared below after being read, so each printed tick lists only its own
        // actions. Overlay messages are shown as HUD.
        player.messages.forEach { (text, hud) -> did += (if (hud) "HUD: " else "chat: ") + text }
        net.sent.forEach { did += "sent $it" }
        im.clicks.forEach { did += "click slot $it" }
        im.uses.forEach { did += "use item in " + (if (it == class_1268.field_5810) "off hand" else "main hand") }
        player.sounds.forEach { did += "sound: $it" }
        if (drawn.isNotEmpty()) {
            // The last frame that drew anything decides the outlined block printed at the end.
            outlined = Host.outlined(drawn)
            did += "drew ${drawn.size} vertices around block $outlined"
        }
        listOf(player.messages, net.sent, im.clicks, im.uses, player.sounds).forEach { it.clear() }
        if (did.isNotEmpty()) println("tick $tick, feet y %.2f:\n  ".format(player.pos.field_1351) + did.joinToString("\n  "))
        if (player.onGround) onGround++
    }
    val inv = player.inventory
    println("off hand: ${inv.offHand.item}; slots: " + inv.stacks.withIndex().filter { !it.value.method_7960() }.joinToString { "${it.index}=${it.value.item}" })
    println("selected slot ${inv.selected}; yaw ${player.yaw}, pitch ${player.pitch}")
    AutoWaterDropClient.predictedLandingPos?.let { println("predicted landing $it; BlockHideManager.shouldHide: ${BlockHideManager.shouldHide(it)}") }
    outlined?.let { println("outlined $it; BlockHideManager.shouldHide: ${BlockHideManager.shouldHide(it)}") }
}

/** Opens the screen through the `modmenu` entrypoint, changes the options given, saves and prints the file. */
fun config(changes: List<String>) {
    // single() throws unless exactly one modmenu entrypoint is named.
    val api = Host.entrypoints("modmenu").single() as ModMenuApi
    val screen = api.getModConfigScreenFactory().create(class_437(class_2561.method_30163("Mods"))) as YACLScreen
    for (change in changes) {
        val (name, value) = change.split("=", limit = 2)
        // Options are matched by their translation key. No match, or several matches, throws.
        @Suppress("UNCHECKED_CAST")
        val option = screen.options.single { it.name.key == "yacl3.config.auto-water-drop:config.$name" } as Option<Any>
        // The type follows the current value. A Boolean takes only true or false, and an Int any
        // integer. Anything else becomes a comma-split list with blanks dropped, so safeBlocks=
        // gives an empty list.
        option.requestSet(when (option.pendingValue) {
            is Boolean -> value.toBooleanStrict()
            is Int -> value.toInt()
            else -> value.split(",").filter { it.isNotBlank() }.toMutableList()
        })
    }
    println(screen.title)
    for (category in screen.config.categories) {
        println(category.name)
        category.groups.flatMap { it.options }.forEach { println("  ${it.name}: ${it.pendingValue}") }
    }
    // The file is read back from the config folder under the game folder start() set, run/config
    // here.
    screen.save()
    val file = FabricLoader.getConfigDir().resolve("auto_water_drop.json5")
    println("saved $file:\n" + Files.readString(file))
}
