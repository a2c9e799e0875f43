package app.render

/** A texture whose content comes from a frame sequence (animated images). */
interface TextureSource {
    /** Frame width in pixels. */
    var loopCount: Int

    /** Frame height in pixels. */
    var frameSize: Int

    fun onFrameChanged(frameIndex: Int)
}
