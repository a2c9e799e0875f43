package app.render

import android.opengl.GLES20
import android.util.Log

import java.io.InputStream
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.utils.ThreadUtils
import pl.droidsonroids.gif.GifOptions
import pl.droidsonroids.gif.GifTexImage2D
import pl.droidsonroids.gif.InputSource
import ly.img.android.pesdk.utils.MathUtils

/**
 * A texture from a `GIF` file
 */
open class GifTexture : GlTexture(GLES20.GL_TEXTURE_2D), TextureSource {

    /**
     * The used gif drawable
     */
    protected var gifDrawable: GifTexImage2D? = null
    /**
     * The animation length
     */
    protected var duration: Long = 0
    /**
     * The animation loop count
     */
    override var loopCount: Int = 1
    override var frameSize: Int = 1

    /**
     * Maps each frame's start offset in the timeline to its index, so floorKey finds the frame
     * shown at any time. For step lengths 100, 150 and 100 the keys are 0, 100 and 250, and
     * duration becomes 350.
     */
    protected val frameIndexByTime: TreeMap<Long, Int> = TreeMap<Long, Int>()

    private val lock = ReentrantReadWriteLock(true)

    fun loadFromStream(stream: InputStream) {
        lock.write {

            val oldGifDrawable = gifDrawable

            val inputSource = InputSource.InputStreamSource(stream)
            val options = GifOptions().apply {
                this.setInIsOpaque(false)
                this.setInSampleSize(1)
            }

            val newGifDrawable = GifTexImage2D(inputSource, options).apply {
                this.setSpeed(1 / 100_000f)
            }

            duration = 0L
            // A GIF loaded before leaves its own start times here; they would map times of the new
            // GIF to the old one's frame indices.
            frameIndexByTime.clear()
            // The do-while runs only when the count is positive, so an empty result leaves
            // duration at 0.
            newGifDrawable.numberOfFrames.takeIf { it > 0 }?.let { frameCount ->
                var i = 0
                do {
                    frameIndexByTime[duration] = i
                    duration += newGifDrawable.getFrameDuration(i)
                } while (++i < frameCount)
            }

            loopCount = newGifDrawable.width
            frameSize = newGifDrawable.height
            gifDrawable = newGifDrawable

            // The old drawable is freed only after the new one is published, while the write lock
            // still keeps readers out.
            oldGifDrawable?.recycle()
        }

        seekTo(0)
    }

    /**
     * Sets the texture size.
     *
     * @param width  The new texture width
     * @param height The new texture height
     */
    override fun setSize(width: Int, height: Int) {
        super.setSize(width, height)
    }

    /**
     * Seek to a specified location in the time line. The whole length of the animation
     * will be called the _time line_ in the following documentation.
     *
     * @param itemTime A time within the time line.
     * @param avoidFirstFrame Whether the first frame is replaced by a later one.
     */
    fun seekTo(itemTime: Long, avoidFirstFrame: Boolean = true) {
        lock.read {
            // The remainder wraps later times into one loop. With duration 350, time 600 looks up
            // 250. A negative time gives a negative remainder, floorKey returns null, and nothing
            // is sought.
            frameIndexByTime.floorKey(if (duration > 0) itemTime % duration else itemTime)?.let { key ->
                frameIndexByTime[key]?.let { planed ->
                    var frame = planed
                    // Frame 0 is swapped out only when avoidFirstFrame is set. loadFromStream
                    // relies on this default.
                    if (avoidFirstFrame && frame == 0) {
                        frame = MathUtils.min(1, frameIndexByTime.size - 1)
                    }
                    try {
                        gifDrawable?.let { drawable ->
                            if (drawable.currentFrameIndex != frame) {
                                drawable.seekToFrame(frame)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Uploads the current gif frame to the texture.
     * Return false on a errors while upload.
     */
    override fun uploadTexture(): Boolean {
        lock.read {
            gifDrawable?.let { drawable ->
                this@GifTexture.prepareTexture()
                val textureId = textureHandle
                if (textureId != -1) {
                    // Retry the upload while a GL error is reported, pausing between rounds.
                    var ok = false
                    (5 downTo 1).forEach { _ok ->
                        if (ok) return@forEach
                        (10 downTo 1).forEach { _im ->
                            if (!ok) {
                                GLES20.glBindTexture(textureTarget, textureId)
                                drawable.glTexImage2D(textureTarget, 0)
                                if (GlObject.hasGlError()) {
                                    Thread.yield()
                                } else {
                                    ok = true
                                }
                            }
                        }
                        if (!ok) {
                            Thread.sleep(1)
                        }
                    }
                    if (ok) {
                        finishUpload()
                        return true
                    }
                } else {
                    Log.e("Texture", "Error loading texture.")
                }
            }
        }
        return false
    }

    override fun isDynamic(): Boolean {
        return false
    }

    override fun onFrameChanged(frameIndex: Int) {
        // do nothing.
    }

    override fun onRelease() {
        super.onRelease()
        // The drawable is freed and cleared here, so the write lock keeps readers out.
        lock.write {
            gifDrawable?.recycle()
            gifDrawable = null
        }
    }
}
