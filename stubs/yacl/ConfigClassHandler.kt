// Stand-in for YACL's config API (config.v2.api): a handler keeps one instance of the config class and
// loads or saves it through the serializer it was built with.
package dev.isxander.yacl3.config.v2.api

import net.minecraft.class_2960

/**
 * YACL's SerialEntry can take a key name and a comment; this marker takes no arguments, so the key
 * is always the field's name.
 */
@Target(AnnotationTarget.FIELD)
annotation class SerialEntry

interface ConfigSerializer<T> {
    fun load()
    fun save()
}

class ConfigClassHandler<T : Any>(
    val configClass: Class<T>,
    val id: class_2960,
    private val serializer: (ConfigClassHandler<T>) -> ConfigSerializer<T>
) {
    private val instance = configClass.getDeclaredConstructor().newInstance()

    fun instance() = instance

    /** The serializer is asked for at each load and save, so it sees the config folder of that moment. */
    fun load() = serializer(this).load()
    fun save() = serializer(this).save()

    class Builder<T : Any>(private val configClass: Class<T>) {
        private lateinit var id: class_2960
        private lateinit var serializer: (ConfigClassHandler<T>) -> ConfigSerializer<T>

        fun id(id: class_2960) = apply { this.id = id }
        fun serializer(serializer: (ConfigClassHandler<T>) -> ConfigSerializer<T>) = apply { this.serializer = serializer }
        fun build() = ConfigClassHandler(configClass, id, serializer)
    }

    companion object {
        fun <T : Any> createBuilder(configClass: Class<T>) = Builder(configClass)
    }
}
