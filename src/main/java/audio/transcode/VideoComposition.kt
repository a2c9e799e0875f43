/*
 * Encodes rendered GL textures into a video file. Each addFrame draws a texture onto the encoder's
 * input EGL surface, rotated when the chosen session has a rotation, then stamps it and swaps it
 * to the codec. Construction picks a codec session through VideoEncoderFactory, takes on its size,
 * and creates the muxer, the input surface and the encoders, which the init block then starts.
 * Kotlin runs property initializers and init blocks in the order they appear, so that order has to
 * be kept. Optional audio goes through an AudioTranscoder that is seeked to each frame's time.
 */
package audio.transcode

import android.graphics.Matrix
import android.graphics.RectF
import android.media.AudioFormat
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import java.io.IOException
import kotlin.math.roundToLong
import app.codec.VideoEncoderFactory
import app.geometry.MultiRect
import app.render.GlTexture
import mediacodec.CodecWrapper
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GlRect as k_2
import ly.img.android.opengl.canvas.GlScreenViewport
import ly.img.android.pesdk.backend.model.state.manager.StateHandler as b_2
import ly.img.android.pesdk.utils.GlThreadLocal

/**
 * startTimeUs and endTimeUs are in microseconds and are multiplied by 1000 for the audio parts;
 * width and height are replaced by the session's values.
 */
class VideoComposition(private var stateHandler: b_2, private var outputUri: Uri, width: Int = 1280, height: Int = 720, frameRate: Int = 60, bitrate: Int = 10 * 1024 * 1024, mimeType: String = MediaFormat.MIMETYPE_VIDEO_AVC, private var orientationHint: Int = 0, private var startTimeUs: Long, private var endTimeUs: Long, private var quality: Int = 2, private var withoutAudio: Boolean = false, private var preferHardware: Boolean = true):  FrameSink {
    private var rotationDegrees = 0
    private var width = width
    private var frameRate = frameRate
    private var frameCount = 0
    private var height = height
    private var bitrate = bitrate
    private var mimeType = mimeType
    private var finished = false
    /**
     * Holds the time of the frame being drawn, either as passed in or derived from the frame
     * counter.
     */
    private var currentTimeNs = 0L
    /**
     * Each GL object is built lazily by the factory given here, and initialize() replaces all
     * three through the setters below.
     */
    private val rendererHolder = GlThreadLocal.a {
        GlProgramShapeDraw()
    }
    private val programHolder = GlThreadLocal.a {
        GlScreenViewport()
    }
    private val canvasHolder = GlThreadLocal.a {
        k_2()
    }

    private val renderer  get() =  rendererHolder.a()
    private val canvas  get() =  canvasHolder.a()
    private val program  get() =  programHolder.a()

    private fun setRenderer(value: GlProgramShapeDraw) {
        rendererHolder.c(value)
    }

    private fun setProgram(value: GlScreenViewport) {
       programHolder.c(value)
    }

    private fun setCanvas(value: k_2) {
        canvasHolder.c(value)
    }

    /**
     * AAC audio at 44.1 kHz, stereo, 128 kbit/s; it is used only when audio is not disabled.
     */
    private val audioFormat = MediaFormat().apply {
        setString(MediaFormat.KEY_MIME, "audio/mp4a-latm")
        setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100)
        setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2)
        setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_OUT_STEREO)
        setInteger(MediaFormat.KEY_BIT_RATE, 128000)
    }

    /**
     * An IOException from creating the muxer is rethrown as a RuntimeException with its cause, so
     * construction fails at once.
     */
    private var muxer = try {
       MediaMuxerWriter(outputUri, orientationHint)
    } catch (ex: IOException) {
        throw RuntimeException("MediaMuxer creation failed", ex)
    }

    private val session = VideoEncoderFactory.findBestSession(width, height, bitrate, frameRate, quality, mimeType, preferHardware)

    /**
     * Runs during construction: the session's size replaces the requested one and is passed on to
     * the screen program, whose holder is declared above and so already exists.
     */
    private val codec = session.codec.also {
        this.width = session.width
        this.height = session.height
        program.h(0, 0, session.width, session.height)
    }

    /**
     * The input surface is created before the codec starts, as MediaCodec requires; the start
     * happens in the init block.
     */
    private var inputSurface = EglWindowSurface(codec.createInputSurface())

    /**
     * Receives the same codec as the session, with the trim bounds converted to nanoseconds.
     */
    private var audioEncoder  = AudioEncoder(muxer, codec, startTimeUs * 1000, endTimeUs * 1000)

    private var audioTrack: AudioTranscoder? = if (!withoutAudio) {
        AudioTranscoder(stateHandler, muxer, CodecWrapper(audioFormat), startTimeUs * 1000, endTimeUs * 1000)
    } else {
        null
    }

    /**
     * The encoder loop is stopped and drained first, then audio and the muxer are finished, and
     * the surface goes last.
     */
    private fun releaseAll() {
        audioEncoder.requestStop()
        audioTrack?.finish()
        muxer.finish()

        inputSurface.release()
    }

    fun initialize() {
        setRenderer(GlProgramShapeDraw())
        setProgram(GlScreenViewport())
        setCanvas(k_2())
    }


    /**
     * Runs after every initializer above, so the session, muxer and encoders exist; the
     * orientation is given to the muxer before encoding starts.
     */
    init {
        this.rotationDegrees = session.rotation
        muxer.setOrientation(rotationDegrees)
        // Start encoder
        audioEncoder.startEncoding()
        audioTrack?.start2()
    }

    override fun start() {
        inputSurface.flush()
        program.d()
    }

    /**
     * Always throws, so callers cannot ask this sink for a position.
     */
    override fun getPresentationTimeUs(): Long {
        throw IllegalAccessException("Video Composition do not support fast trim.")
    }

    override fun pause() {
    inputSurface.makeCurrent()
    program.c()
    }

    /**
     * End of stream is signalled before releaseAll, so the drain in requestStop can still write
     * the last output.
     */
    override fun finish() {
        audioEncoder.signalEndOfStream()
        audioTrack?.cancel()
        releaseAll()
    }

    override fun isPassthrough(): Boolean {
        return finished
    }

    /**
     * Clears to opaque black, draws the texture, stamps it and submits it to the encoder surface.
     */
    override fun addFrame(texture: GlTexture, timeNs: Long) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        // Without a timestamp, derive one from the frame rate and the frame counter
        val timeNs = if (timeNs < 0) (1000000000f / frameRate * frameCount).roundToLong() else timeNs
        // Example: at 60 fps the fourth frame (frameCount 3) gets about 16_666_667 × 3, which
        // rounds to 50_000_000 ns.
        currentTimeNs = timeNs
        // Audio is moved to each frame's time, so it advances together with the video.
        audioTrack?.seek(timeNs)

        // Without rotation the texture is drawn directly; otherwise it is drawn through the
        // canvas, turned by -rotationDegrees around the centre of the unit square.
        if (rotationDegrees == 0) {
            renderer.begin()
            renderer.draw(texture)
            renderer.end()
        } else {
            canvas.drawRect(MultiRect.obtainWithInts(0,0,1,1), Matrix().apply { postRotate(-rotationDegrees.toFloat(), 0.5f, 0.5f) }, RectF(0f, 0f, 1f, 1f))
            canvas.enable(renderer)
            renderer.draw(texture)
            canvas.draw()
            canvas.disable()
        }

        // The timestamp has to be set before swapBuffers, which hands the frame to the encoder
        // with that time.
        inputSurface.setPresentationTime(currentTimeNs)
        // The counter advances even when a timestamp was passed in, so derived timestamps keep
        // counting from all frames.
        frameCount++
        inputSurface.swapBuffers()
    }

    companion object {
    }
}
