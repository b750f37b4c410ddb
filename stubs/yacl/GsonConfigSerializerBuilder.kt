// Stand-in for YACL's gson serializer (config.v2.api.serializer): it writes every @SerialEntry field of the
// handler's instance to the file, and reads the ones the file holds back into it. Where the file is missing,
// load keeps the instance's values and writes them.
package dev.isxander.yacl3.config.v2.api.serializer

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.isxander.yacl3.config.v2.api.ConfigClassHandler
import dev.isxander.yacl3.config.v2.api.ConfigSerializer
import dev.isxander.yacl3.config.v2.api.SerialEntry
import java.nio.file.Files
import java.nio.file.Path

class GsonConfigSerializerBuilder<T : Any>(private val handler: ConfigClassHandler<T>) {
    private lateinit var path: Path

    fun setPath(path: Path) = apply { this.path = path }

    /** gson reads leniently, which takes JSON5's comments, unquoted keys and single quotes; it writes plain JSON. */
    fun setJson5(json5: Boolean) = this

    fun build() = object : ConfigSerializer<T> {
        // This is a plain pretty-printing Gson; YACL's serializer also registers adapters for
        // Minecraft types such as text and colours.
        private val gson = GsonBuilder().setPrettyPrinting().create()
        private val fields = handler.configClass.declaredFields.filter { it.isAnnotationPresent(SerialEntry::class.java) }

        override fun load() {
            if (Files.notExists(path)) return save()
            val json = JsonParser.parseString(Files.readString(path)).asJsonObject
            for (field in fields) json[field.name]?.let { field.set(handler.instance(), gson.fromJson(it, field.genericType)) }
        }

        override fun save() {
            val json = JsonObject()
            for (field in fields) json.add(field.name, gson.toJsonTree(field.get(handler.instance())))
            Files.createDirectories(path.parent)
            Files.writeString(path, gson.toJson(json))
        }
    }

    companion object {
        fun <T : Any> create(handler: ConfigClassHandler<T>) = GsonConfigSerializerBuilder(handler)
    }
}
