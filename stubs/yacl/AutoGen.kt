// Stand-in for YACL's config annotations (config.v2.api.autogen); the screen is built by hand, so they only mark.
package dev.isxander.yacl3.config.v2.api.autogen

@Target(AnnotationTarget.FIELD)
annotation class AutoGen(val category: String)

@Target(AnnotationTarget.FIELD)
annotation class Boolean

@Target(AnnotationTarget.FIELD)
annotation class IntSlider(val min: Int, val max: Int, val step: Int)
