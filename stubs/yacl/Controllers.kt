// Stand-in for YACL's controller builders (dev.isxander.yacl3.api.controller): each keeps its option, and
// the slider its range and step.
package dev.isxander.yacl3.api.controller

import dev.isxander.yacl3.api.Option

/**
 * YACL's ControllerBuilder also builds a Controller for its option; this interface only keeps the
 * option.
 */
interface ControllerBuilder<T> { val option: Option<T> }

class BooleanControllerBuilder(override val option: Option<Boolean>) : ControllerBuilder<Boolean> {
    companion object {
        fun create(option: Option<Boolean>) = BooleanControllerBuilder(option)
    }
}

class IntegerSliderControllerBuilder(override val option: Option<Int>) : ControllerBuilder<Int> {
    var min = 0
    var max = 0
    var step = 1

    fun range(min: Int, max: Int) = apply { this.min = min; this.max = max }
    fun step(step: Int) = apply { this.step = step }

    companion object {
        fun create(option: Option<Int>) = IntegerSliderControllerBuilder(option)
    }
}

class StringControllerBuilder(override val option: Option<String>) : ControllerBuilder<String> {
    companion object {
        fun create(option: Option<String>) = StringControllerBuilder(option)
    }
}
