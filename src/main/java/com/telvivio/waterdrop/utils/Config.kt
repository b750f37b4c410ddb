/*
 * Holds the client's tunable settings as public mutable fields and persists them as a JSON5 file
 * in the Fabric config directory through a YACL config handler. SerialEntry marks the fields the
 * Gson serializer reads and writes. AutoGen with IntSlider or Boolean assigns the annotated fields
 * a category and a control. Callers reach the live object through Config.get(). The mod-menu
 * screen writes into that same object and then calls HANDLER.save().
 */
package com.telvivio.waterdrop.utils

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler
import dev.isxander.yacl3.config.v2.api.SerialEntry
import dev.isxander.yacl3.config.v2.api.autogen.AutoGen
import dev.isxander.yacl3.config.v2.api.autogen.Boolean
import dev.isxander.yacl3.config.v2.api.autogen.IntSlider
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder
import kotlin.jvm.JvmField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2960

/**
 * JvmField makes each property a real Java field rather than a getter and setter pair, so the
 * annotations sit on an actual field.
 */
@Environment(EnvType.CLIENT)
class Config {

    // главное
    @AutoGen(category = "main")
    @Boolean
    @SerialEntry @JvmField var enabled: kotlin.Boolean = true

    /**
     * The slider spans 0 to 20 in steps of 1, which gives 21 positions.
     */
    @AutoGen(category = "main")
    @IntSlider(min = 0, max = 20, step = 1)
    @SerialEntry @JvmField var minFallToPredict: Int = 3

    @AutoGen(category = "main")
    @IntSlider(min = 0, max = 10, step = 1)
    @SerialEntry @JvmField var aimStartHeight: Int = 6

    @AutoGen(category = "main")
    @IntSlider(min = 0, max = 10, step = 1)
    @SerialEntry @JvmField var placeHeight: Int = 3

    // логика
    @AutoGen(category = "logic")
    @Boolean
    @SerialEntry @JvmField var lethalOnly: kotlin.Boolean = false

    @AutoGen(category = "logic")
    @Boolean
    @SerialEntry @JvmField var hotbarOnly: kotlin.Boolean = false

    @AutoGen(category = "logic")
    @Boolean
    @SerialEntry @JvmField var preferOffhand: kotlin.Boolean = true

    // тайминги
    @AutoGen(category = "timing")
    @IntSlider(min = 0, max = 10, step = 1)
    @SerialEntry @JvmField var placeDelayTicks: Int = 0

    /**
     * This slider's lower bound is 1, unlike the other timing sliders, so the control cannot set
     * zero.
     */
    @AutoGen(category = "timing")
    @IntSlider(min = 1, max = 5, step = 1)
    @SerialEntry @JvmField var calcEveryNTicks: Int = 1

    /**
     * The slider steps by 5 across 0 to 200, giving 41 positions: 0, 5, 10 and so on up to 200.
     */
    @AutoGen(category = "timing")
    @IntSlider(min = 0, max = 200, step = 5)
    @SerialEntry @JvmField var cooldownTicks: Int = 0

    // UI / оверлей / блок под целью
    @AutoGen(category = "ui")
    @Boolean
    @SerialEntry @JvmField var lockCamera: kotlin.Boolean = true

    @AutoGen(category = "ui")
    @Boolean
    @SerialEntry @JvmField var showHud: kotlin.Boolean = false

    @AutoGen(category = "ui")
    @Boolean
    @SerialEntry @JvmField var playSounds: kotlin.Boolean = true

    @AutoGen(category = "ui")
    @Boolean
    @SerialEntry @JvmField var debugOverlay: kotlin.Boolean = false

    @AutoGen(category = "ui")
    @Boolean
    @SerialEntry @JvmField var fillTargetBlock: kotlin.Boolean = true

    // сообщения
    @AutoGen(category = "messages")
    @Boolean
    @SerialEntry @JvmField var messageOnSave: kotlin.Boolean = false

    @AutoGen(category = "messages")
    @Boolean
    @SerialEntry @JvmField var messageOnFail: kotlin.Boolean = false

    @AutoGen(category = "messages")
    @Boolean
    @SerialEntry @JvmField var messageInHud: kotlin.Boolean = false

    // списки и фильтры
    @SerialEntry
    @JvmField var safeBlocks: MutableList<String> = mutableListOf(
        "water","slime","honey","leaves","scaffolding","cobweb","sweet_berry"
    )

    /**
     * Neither list has AutoGen, so both are edited only through the ListOption groups built by the
     * mod-menu screen.
     */
    @SerialEntry
    @JvmField var dimensionBlacklist: MutableList<String> = mutableListOf("minecraft:the_nether")

    companion object {
        // The handler is built once, when the companion is first used. The serializer lambda
        // receives that handler and targets auto_water_drop.json5 in JSON5 format.
        val HANDLER: ConfigClassHandler<Config> =
            ConfigClassHandler.createBuilder(Config::class.java)
                .id(class_2960.method_60655("auto-water-drop", "config"))
                .serializer { cfg ->
                    GsonConfigSerializerBuilder.create(cfg)
                        .setPath(FabricLoader.getInstance().getConfigDir().resolve("auto_water_drop.json5"))
                        .setJson5(true)
                        .build()
                }
                .build()

        // The screen's bindings close over the object returned here, so their edits reach other
        // readers before save writes the file.
        fun get(): Config = HANDLER.instance() // текущий экземпляр
    }
}
