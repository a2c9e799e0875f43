/*
 * Declares an empty singleton object with no members or state.
 */
package ly.img.android.pesdk.utils

object InstanceHolder
