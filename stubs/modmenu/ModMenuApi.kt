// Stand-in for ModMenu's API: ModMenu asks a mod's `modmenu` entrypoint for its config screen factory.
package com.terraformersmc.modmenu.api

import net.minecraft.class_437

fun interface ConfigScreenFactory<S : class_437> { fun create(parent: class_437): S }

/**
 * ModMenu's own interface gives this method a default factory that returns null; this stub has no
 * default, so every implementer must supply one.
 */
interface ModMenuApi { fun getModConfigScreenFactory(): ConfigScreenFactory<*> }
