/*
 * Extends the image sticker layer so that GIF sources are shown as an animated texture kept in
 * step with video playback. checkType sets isGif from the source format, and that flag decides at
 * every step whether the GIF path or the parent's static path runs. glSetup builds the first
 * GifTexture from the source's raw stream, and the load task reloads it later, on its own thread
 * through refresh or inline through refreshSync. Before each draw, the GIF is seeked to the
 * video's current time. When the stream cannot be opened, isGif is cleared and the layer behaves
 * as a plain sticker.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.opengl.GLES20
import androidx.annotation.Keep
import app.render.GifTexture
import app.render.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.MathUtils
import requests.RenderRequest
import java.io.InputStream

/**
 * Sticker layer that can render animated GIF stickers.
 */
@Keep
open class AnimatedStickerGlLayer(
        stateHandler: StateHandler,
        settings: ImageStickerLayerSettings
) : ImageStickerGlLayer(stateHandler, settings) {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * The task checks the format again on every run, so a source that is no longer a GIF falls
     * back to the parent's refresh.
     */
    private val loadGifTask = object : ThreadUtils.NamedTask("AnimatedStickerGlLayer${System.identityHashCode(null)}") {
        override fun run() {
            checkType()

            if (isGif) {
                // No reload happens before GL setup is done, because the GIF texture is only
                // created in glSetup.
                if (!isSetupDone())
                    return

                var inputStream: InputStream? = null
                // The property is copied to a local so that the null check and the later calls use
                // the same instance.
                val gifTexture = gifTexture

                try {
                    inputStream = settings.getStickerConfig().source.rawStream
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (inputStream != null && gifTexture != null) {
                    gifTexture.loadFromStream(inputStream)

                    setSpriteWidth(gifTexture.loopCount)
                    setSpriteHeight(gifTexture.frameSize)
                } else {
                    // A stream that could not be opened, or a texture that does not exist yet,
                    // turns the layer into a static sticker, and the parent's refresh loads it
                    // that way.
                    isGif = false

                    super@AnimatedStickerGlLayer.refresh()
                }
            } else {
                super@AnimatedStickerGlLayer.refresh()
            }
        }
    }

    private val videoState: VideoState by lazy {
        this.stateHandler.getStateModel(VideoState::class.java)
    }

    var gifTexture: GifTexture? = null
    /** Flag to mark that this layer is a gif. */
    internal var isGif = false

    /**
     * This must run before isGif is read, which is why glSetup and the load task both call it
     * first.
     */
    internal fun checkType() {
        isGif = settings.getStickerConfig().source.imageFormat == ImageFileFormat.GIF
    }

    /**
     * For GIFs, setup ends by running the load task on the current thread instead of the parent's
     * post-setup step.
     */
    override fun afterGlSetupDone() {
        if (isGif) {
            refreshSync()
        } else {
            super.afterGlSetupDone()
        }
    }

    /**
     * Returns the parent texture when the layer is not a GIF or the GIF texture has not been
     * created.
     */
    override fun getGlTexture(): GlTexture {
        val g = gifTexture
        return if (!isGif || g == null) {
            super.getGlTexture()
        } else {
            g
        }
    }

    override fun glSetup(): Boolean {
        var didSetup = super.glSetup()
        checkType()
        // The GIF branch runs only when the parent setup succeeded and the source is a GIF.
        if (isGif && didSetup) {
            var inputStream: InputStream? = null

            try {
                inputStream = settings.getStickerConfig().source.rawStream
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (inputStream != null) {
                val newGifTexture = GifTexture()
                newGifTexture.applyParameters(GLES20.GL_LINEAR)
                newGifTexture.loadFromStream(inputStream)

                setSpriteWidth(newGifTexture.loopCount)
                setSpriteHeight(newGifTexture.frameSize)
                gifTexture = newGifTexture
            } else {
                isGif = false
            }

            // These are set even when the stream was missing; in that case isGif is already false,
            // so getGlTexture returns the parent texture.
            cacheLoading = false
            didSetup = true
            initialTextureRendered = true
        }
        return didSetup
    }

    @Throws(InterruptedException::class)
    override fun onDrawLayer(requested: RenderRequest) {
        if (isGif) {
            val time = MathUtils.orDefault(videoState.presentationTimeInNano, 0L)
            // Presentation time is in nanoseconds, so dividing by 1,000,000 gives milliseconds;
            // for example, 2,500,000,000 ns seeks to 2,500 ms. The flag passed is true only while
            // the video is paused.
            gifTexture?.seekTo(time / 1000000L, !videoState.isPlaying)
        }
        super.onDrawLayer(requested)
    }

    @SuppressLint("WrongThread")
    override fun refresh() {
        // Runs the load task asynchronously, unlike refreshSync, which runs it on the calling
        // thread.
        loadGifTask.start()
    }

    /**
     * For GIFs this returns true once the task has run, whether or not loading succeeded.
     */
    override fun refreshSync(): Boolean {
        if (isGif) {
            loadGifTask.run()
            return true
        } else {
            return super.refreshSync()
        }
    }

    override fun setGlTexture(value: GlTexture) {
        super.setGlTexture(value)
    }
}
