// Stand-in for Fabric Loader's net.fabricmc.api: the entrypoint interfaces and the side annotation.
package net.fabricmc.api

enum class EnvType { CLIENT, SERVER }

@Retention(AnnotationRetention.BINARY)
annotation class Environment(val value: EnvType)

interface ModInitializer { fun onInitialize() }

interface ClientModInitializer { fun onInitializeClient() }
