/*
 * Wraps a rotary scroll callback in an element passed to M.
 */
package app.rotary

import androidx.compose.ui.input.rotary.OnRotaryScrollEventElement
import m1.g_2

fun g_2.rotaryScrollHandler(
    onRotaryScrollEvent: (RotaryScrollEvent) -> Boolean
) = this.M(
    OnRotaryScrollEventElement(onRotaryScrollEvent)
)
