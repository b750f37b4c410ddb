/*
 * Builds the YACL settings screen that Mod Menu opens for this mod and binds each control to a
 * field of the shared Config object. The factory runs each time the screen is requested. It
 * fetches Config.get() and assembles six categories whose options read and write that object
 * through getter and setter lambdas. When YACL applies pending edits it calls the setters, and the
 * save callback then writes the file via Config.HANDLER.save(). The slider ranges repeat the
 * IntSlider bounds declared in Config, so a range changed in one place must be changed in the
 * other to stay consistent.
 */
package com.telvivio.waterdrop.utils

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi
import dev.isxander.yacl3.api.ConfigCategory
import dev.isxander.yacl3.api.ListOption
import dev.isxander.yacl3.api.Option
import dev.isxander.yacl3.api.OptionDescription
import dev.isxander.yacl3.api.OptionGroup
import dev.isxander.yacl3.api.YetAnotherConfigLib
import dev.isxander.yacl3.api.controller.BooleanControllerBuilder
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder
import dev.isxander.yacl3.api.controller.StringControllerBuilder
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437

/**
 * Implements ModMenuApi so Mod Menu can ask it for a configuration screen. Only the screen-factory
 * method is overridden, and the class keeps no state of its own, so every opening builds a fresh
 * screen from the current config object.
 */
@Environment(EnvType.CLIENT)
class ModMenuIntegration : ModMenuApi {

    /**
     * Returns a factory, not a screen. No option or category is built until Mod Menu invokes the
     * lambda, so nothing here costs anything at startup.
     */
    override fun getModConfigScreenFactory(): ConfigScreenFactory<class_437> {
        // The lambda receives the screen that was showing before, and generateScreen hands it back
        // as the place to return to. The lambda reads cfg once per opening. Every getter and
        // setter below closes over that one object, so all options on a single screen edit the
        // same instance. Each binding takes a reset value first, then the getter and the setter.
        // Each option's name is built by class_2561.method_43471 from a key string. Each
        // description is OptionDescription.of wrapped around class_2561.method_43473().
        return ConfigScreenFactory<class_437> { parent ->
            val cfg = Config.get()

            // The main category holds one named group with the on/off toggle and three integer
            // sliders. Each slider controller is built from the option passed into the lambda,
            // with range and step chained on. For example, range(0, 20).step(1) lets
            // minFallToPredict take any whole value from 0 to 20. The other two sliders allow 0 to
            // 10, matching the IntSlider bounds in Config. The reset values 3, 6 and 3 equal the
            // fields' initial values.
            val main = ConfigCategory.createBuilder()
                .name(class_2561.method_43471("yacl3.category.auto-water-drop.main"))
                .group(
                    OptionGroup.createBuilder()
                        .name(class_2561.method_43471("yacl3.group.auto-water-drop.main"))
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.enabled"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(true, { cfg.enabled }, { cfg.enabled = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .option(
                            Option.createBuilder<Int>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.minFallToPredict"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(3, { cfg.minFallToPredict }, { cfg.minFallToPredict = it })
                                .controller { opt ->
                                    IntegerSliderControllerBuilder.create(opt).range(0, 20).step(1)
                                }.build()
                        )
                        .option(
                            Option.createBuilder<Int>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.aimStartHeight"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(6, { cfg.aimStartHeight }, { cfg.aimStartHeight = it })
                                .controller { opt ->
                                    IntegerSliderControllerBuilder.create(opt).range(0, 10).step(1)
                                }.build()
                        )
                        .option(
                            Option.createBuilder<Int>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.placeHeight"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(3, { cfg.placeHeight }, { cfg.placeHeight = it })
                                .controller { opt ->
                                    IntegerSliderControllerBuilder.create(opt).range(0, 10).step(1)
                                }.build()
                        )
                        .build()
                ).build()

            // Unlike the main group, this group gets no name. Its three toggles use the
            // BooleanControllerBuilder::create method reference as the controller factory, which
            // YACL calls with the option being built. Their reset values, false, false and true,
            // are the same as the fields' initial values in Config.
            val logic = ConfigCategory.createBuilder()
                .name(class_2561.method_43471("yacl3.category.auto-water-drop.logic"))
                .group(
                    OptionGroup.createBuilder()
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.lethalOnly"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(false, { cfg.lethalOnly }, { cfg.lethalOnly = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.hotbarOnly"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(false, { cfg.hotbarOnly }, { cfg.hotbarOnly = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.preferOffhand"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(true, { cfg.preferOffhand }, { cfg.preferOffhand = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .build()
                ).build()

            // The timing sliders repeat Config's bounds. placeDelayTicks runs from 0 to 10.
            // calcEveryNTicks runs from 1 to 5, so the screen can never store zero there.
            // cooldownTicks moves in steps of 5 up to 200, so dragging it from 0 reaches 5, 10, 15
            // and so on.
            val timing = ConfigCategory.createBuilder()
                .name(class_2561.method_43471("yacl3.category.auto-water-drop.timing"))
                .group(
                    OptionGroup.createBuilder()
                        .option(
                            Option.createBuilder<Int>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.placeDelayTicks"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(0, { cfg.placeDelayTicks }, { cfg.placeDelayTicks = it })
                                .controller { opt ->
                                    IntegerSliderControllerBuilder.create(opt).range(0, 10).step(1)
                                }.build()
                        )
                        .option(
                            Option.createBuilder<Int>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.calcEveryNTicks"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(1, { cfg.calcEveryNTicks }, { cfg.calcEveryNTicks = it })
                                .controller { opt ->
                                    IntegerSliderControllerBuilder.create(opt).range(1, 5).step(1)
                                }.build()
                        )
                        .option(
                            Option.createBuilder<Int>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.cooldownTicks"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(0, { cfg.cooldownTicks }, { cfg.cooldownTicks = it })
                                .controller { opt ->
                                    IntegerSliderControllerBuilder.create(opt).range(0, 200).step(5)
                                }.build()
                        )
                        .build()
                ).build()

            // Only four UI toggles appear here. fillTargetBlock has no option on this screen, so
            // its value comes from the saved file or from the field's initial value. Each reset
            // value given in binding is what YACL restores for that option when the user resets
            // it, independent of the initializer in Config.
            val ui = ConfigCategory.createBuilder()
                .name(class_2561.method_43471("yacl3.category.auto-water-drop.ui"))
                .group(
                    OptionGroup.createBuilder()
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.lockCamera"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(true, { cfg.lockCamera }, { cfg.lockCamera = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.showHud"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(true, { cfg.showHud }, { cfg.showHud = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.playSounds"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(true, { cfg.playSounds }, { cfg.playSounds = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.debugOverlay"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(false, { cfg.debugOverlay }, { cfg.debugOverlay = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .build()
                ).build()

            // The message toggles follow the same pattern: each getter reads the cfg field and
            // each setter assigns the new value back to it.
            val messages = ConfigCategory.createBuilder()
                .name(class_2561.method_43471("yacl3.category.auto-water-drop.messages"))
                .group(
                    OptionGroup.createBuilder()
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.messageOnSave"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(true, { cfg.messageOnSave }, { cfg.messageOnSave = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.messageOnFail"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(true, { cfg.messageOnFail }, { cfg.messageOnFail = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .option(
                            Option.createBuilder<kotlin.Boolean>()
                                .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.messageInHud"))
                                .description(OptionDescription.of(class_2561.method_43473()))
                                .binding(true, { cfg.messageInHud }, { cfg.messageInHud = it })
                                .controller(BooleanControllerBuilder::create)
                                .build()
                        )
                        .build()
                ).build()

            // Each ListOption is passed straight to group(), so each list takes a group slot of
            // its own inside this category. Every entry is edited with a string controller. The
            // reset value is an empty list, so a reset clears safeBlocks entirely instead of
            // restoring its seven initial entries. Each setter assigns the list that YACL passes
            // in to the Config field, replacing the previous list.
            val lists = ConfigCategory.createBuilder()
                .name(class_2561.method_43471("yacl3.category.auto-water-drop.lists"))
                .group(
                    ListOption.createBuilder(String::class.java)
                        .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.safeBlocks"))
                        .description(OptionDescription.of(class_2561.method_43473()))
                        .binding(mutableListOf(), { cfg.safeBlocks }, { cfg.safeBlocks = it })
                        .controller(StringControllerBuilder::create)
                        .initial("") // новый пустой элемент
                        .build()
                )
                .group(
                    ListOption.createBuilder(String::class.java)
                        .name(class_2561.method_43471("yacl3.config.auto-water-drop:config.dimensionBlacklist"))
                        .description(OptionDescription.of(class_2561.method_43473()))
                        .binding(mutableListOf(), { cfg.dimensionBlacklist }, { cfg.dimensionBlacklist = it })
                        .controller(StringControllerBuilder::create)
                        .initial("")
                        .build()
                ).build()

            // The categories become tabs in the order they are added here: main, logic, timing,
            // ui, messages, lists. The save lambda only persists the file. It relies on the option
            // setters having already written the edits into cfg. build() finalizes the
            // configuration, and generateScreen(parent) produces the screen that the factory
            // returns to Mod Menu.
            YetAnotherConfigLib.createBuilder()
                .title(class_2561.method_43471("yacl3.title.auto-water-drop"))
                .category(main)
                .category(logic)
                .category(timing)
                .category(ui)
                .category(messages)
                .category(lists)
                .save { Config.HANDLER.save() }
                .build()
                .generateScreen(parent)
        }
    }
}
