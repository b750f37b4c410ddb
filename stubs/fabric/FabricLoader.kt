// Stand-in for Fabric Loader's FabricLoader: the game folder is set by the host; config/ lies inside it.
package net.fabricmc.loader.api

import java.nio.file.Path

object FabricLoader {
    /**
     * A settable field here; the real loader fixes the game folder at launch.
     */
    var gameDir: Path = Path.of(".")

    fun getInstance() = this

    fun getConfigDir(): Path = gameDir.resolve("config")
}
