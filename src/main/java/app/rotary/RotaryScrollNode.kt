/*
 * Node that holds two optional rotary callbacks, which the setters can replace at any time. Each
 * handler method forwards the event to its callback, or returns false when that callback is null.
 */
package app.rotary

import m1.g_2

class RotaryScrollNode(
    private var preRotaryHandler: ((RotaryScrollEvent) -> Boolean)?,
    private var rotaryHandler: ((RotaryScrollEvent) -> Boolean)?
) : RotaryScrollHandler, g_2.c_2() {

    override fun onPreRotaryScrollEvent(event: RotaryScrollEvent) = preRotaryHandler?.invoke(event) ?: false

    override fun onRotaryScrollEvent(event: RotaryScrollEvent) = rotaryHandler?.invoke(event) ?: false

    fun setPreRotaryHandler(handler: ((RotaryScrollEvent) -> Boolean)?) {
        preRotaryHandler = handler
    }

    fun setRotaryHandler(handler: ((RotaryScrollEvent) -> Boolean)?) {
        rotaryHandler = handler
    }
}
