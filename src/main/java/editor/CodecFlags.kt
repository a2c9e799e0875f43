/*
 * Reports whether decoding and encoding are enabled; both private flags start true, with no
 * setter.
 */
package editor

object CodecFlags {

    private var decodeEnabled = true

    private var encodeEnabled = true

    fun isEncodeEnabled(): Boolean {
        return encodeEnabled
    }

    fun isDecodeEnabled(): Boolean {
        return decodeEnabled
    }

}
