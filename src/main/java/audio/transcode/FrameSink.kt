package audio.transcode

import app.render.GlTexture

/**
 * Where an export hands its rendered frames, one GL texture per frame (see [VideoComposition]).
 */
interface FrameSink {

    /** Hands the GL target back to the renderer: the sink's surface is flushed and the viewport that was set before [pause] is back. */
    fun start()

    /** The time of the source the sink copies from (microseconds); only sinks that pass samples through know one. */
    fun getPresentationTimeUs(): Long

    /** Makes the sink's surface the GL target, with its viewport, so frames can be drawn into it. */
    fun pause()

    /** Ends the streams and writes the file. */
    fun finish()

    /** True when the sink copies its source as is and takes no frames. */
    fun isPassthrough(): Boolean

    /** Draws [texture] as the frame at [timeNs] (nanoseconds; below 0: after the previous frame at the frame rate). */
    fun addFrame(texture: GlTexture, timeNs: Long)
}
