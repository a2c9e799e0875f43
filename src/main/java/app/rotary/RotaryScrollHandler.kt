/*
 * Pre-pass and main-pass rotary scroll callbacks, each returning a Boolean.
 */
package app.rotary

import g2.h_2

interface RotaryScrollHandler : h_2 {

    fun onPreRotaryScrollEvent(event: RotaryScrollEvent): Boolean

    fun onRotaryScrollEvent(event: RotaryScrollEvent): Boolean
}
