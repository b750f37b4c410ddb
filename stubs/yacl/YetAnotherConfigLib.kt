// Stand-in for YACL's screen API (dev.isxander.yacl3.api): the builders keep what they are given, and the
// generated screen holds the categories, lets a user change or reset each option, and saves through the
// options' bindings before the save callback runs. Nothing is drawn.
package dev.isxander.yacl3.api

import dev.isxander.yacl3.api.controller.ControllerBuilder
import net.minecraft.class_2561
import net.minecraft.class_437

class Binding<T>(val default: T, val getter: () -> T, val setter: (T) -> Unit)

class OptionDescription(val text: class_2561) {
    companion object {
        fun of(text: class_2561) = OptionDescription(text)
    }
}

/** Starts from the binding's current value; a change is applied through the setter when the screen saves. */
open class Option<T>(val name: class_2561, val description: OptionDescription?, val binding: Binding<T>) {
    var controller: ControllerBuilder<T>? = null
    var pendingValue = binding.getter()
    val changed get() = pendingValue != binding.getter()

    fun requestSet(value: T) { pendingValue = value }
    fun requestSetDefault() { pendingValue = binding.default }
    fun applyValue() { if (changed) binding.setter(pendingValue) }

    class Builder<T> {
        private lateinit var name: class_2561
        private var description: OptionDescription? = null
        private lateinit var binding: Binding<T>
        private lateinit var controller: (Option<T>) -> ControllerBuilder<T>

        fun name(name: class_2561) = apply { this.name = name }
        fun description(description: OptionDescription) = apply { this.description = description }
        fun binding(default: T, getter: () -> T, setter: (T) -> Unit) = apply { binding = Binding(default, getter, setter) }
        fun controller(controller: (Option<T>) -> ControllerBuilder<T>) = apply { this.controller = controller }
        fun build() = Option(name, description, binding).also { it.controller = controller(it) }
    }

    companion object {
        fun <T> createBuilder() = Builder<T>()
    }
}

/** A list is one option, shown as a group of its own; `initial` is the value of a new entry. */
class ListOption<T>(
    name: class_2561, description: OptionDescription?, binding: Binding<MutableList<T>>,
    val entryController: (Option<T>) -> ControllerBuilder<T>, val initial: T
) : Option<MutableList<T>>(name, description, binding), OptionGroup {
    override val options get() = listOf(this)

    class Builder<T>(private val type: Class<T>) {
        private lateinit var name: class_2561
        private var description: OptionDescription? = null
        private lateinit var binding: Binding<MutableList<T>>
        private lateinit var controller: (Option<T>) -> ControllerBuilder<T>
        private var initial: T? = null

        fun name(name: class_2561) = apply { this.name = name }
        fun description(description: OptionDescription) = apply { this.description = description }
        fun binding(default: MutableList<T>, getter: () -> MutableList<T>, setter: (MutableList<T>) -> Unit) =
            apply { binding = Binding(default, getter, setter) }
        fun controller(controller: (Option<T>) -> ControllerBuilder<T>) = apply { this.controller = controller }
        fun initial(initial: T) = apply { this.initial = initial }
        fun build() = ListOption(name, description, binding, controller, type.cast(initial))
    }

    companion object {
        fun <T> createBuilder(type: Class<T>) = Builder(type)
    }
}

interface OptionGroup {
    val options: List<Option<*>>

    class Builder {
        private var name: class_2561? = null
        private val options = mutableListOf<Option<*>>()

        fun name(name: class_2561) = apply { this.name = name }
        fun option(option: Option<*>) = apply { options += option }
        fun build(): OptionGroup = Group(name, options)
    }

    private class Group(val name: class_2561?, override val options: List<Option<*>>) : OptionGroup

    companion object {
        fun createBuilder() = Builder()
    }
}

class ConfigCategory(val name: class_2561, val groups: List<OptionGroup>) {
    /**
     * YACL's category builder also takes options directly into an unnamed root group; this builder
     * takes only groups.
     */
    class Builder {
        private lateinit var name: class_2561
        private val groups = mutableListOf<OptionGroup>()

        fun name(name: class_2561) = apply { this.name = name }
        fun group(group: OptionGroup) = apply { groups += group }
        fun build() = ConfigCategory(name, groups)
    }

    companion object {
        fun createBuilder() = Builder()
    }
}

class YetAnotherConfigLib(val title: class_2561, val categories: List<ConfigCategory>, val saveFunction: () -> Unit) {
    fun generateScreen(parent: class_437) = YACLScreen(this, parent)

    class Builder {
        private lateinit var title: class_2561
        private val categories = mutableListOf<ConfigCategory>()
        private var save: () -> Unit = {}

        fun title(title: class_2561) = apply { this.title = title }
        fun category(category: ConfigCategory) = apply { categories += category }
        fun save(save: () -> Unit) = apply { this.save = save }
        fun build() = YetAnotherConfigLib(title, categories, save)
    }

    companion object {
        fun createBuilder() = Builder()
    }
}

class YACLScreen(val config: YetAnotherConfigLib, val parent: class_437) : class_437(config.title) {
    val options get() = config.categories.flatMap { it.groups }.flatMap { it.options }

    fun save() {
        options.forEach { it.applyValue() }
        config.saveFunction()
    }

    /**
     * This only returns the parent, whereas YACL's screen, on closing, makes the client show the
     * parent screen again.
     */
    fun close() = parent
}
