/*
 * An image view whose setters wrap every kind of content in a ContentHolder and route it through
 * setContent. Bitmaps, resources and drawables are shown at once. An image source is either shown
 * as its resource id or, when lazy, stored as pendingContent and decoded by the sourceLoader task.
 * That task reads pendingContent on a worker, decodes a bitmap at the holder's size, and hands it
 * back under the same id. The main thread applies it only if that id is still pending, and
 * otherwise starts another load. While attached, the view is registered as a listener on the
 * ProviderState of its StateHandler.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.context.AppContextHolder
import core.EditorMode
import editor.ImageSize
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.ThreadUtils

open class ImageSourceView @JvmOverloads constructor(
        context: Context, set: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, set, defStyle), ProviderState.ProviderStateListener {

    companion object {
        @JvmField
        var defaultLazyUpdate = true
    }

    /**
     * Each new ContentHolder takes the next value as its id, which is how worker results are
     * matched to requests.
     */
    private var sourceCounter = 0
    private var loader = EditorMode.of(context)
    /**
     * The task receives this view so it can read pendingContent from its worker thread.
     */
    private val sourceLoader: ThreadUtils.NamedTask = SourceLoaderCallback("ImageSourceView-SourceLoader${System.identityHashCode(this)}${System.identityHashCode(null)}", this)

    /**
     * When true, the previous image stays visible while a lazy source loads; otherwise the view is
     * cleared first.
     */
    var lazyUpdate = false

    /**
     * Volatile because SourceLoaderCallback reads it off the main thread.
     */
    @Volatile
    private var pendingContent: ContentHolder? = null

    @Volatile
    private var currentContent: ContentHolder? = null

    private fun setContent(v: ContentHolder) {
        // Precedence runs bitmap, then resource id, drawable, image source, and finally empty.
        // Each direct branch clears pendingContent, so a late worker result for an older request
        // is dropped.
        when {
            v.getBitmap() != null -> {
                pendingContent = null
                super.setImageBitmap(v.getBitmap())
            }
            v.getResourceId2() != 0 -> {
                pendingContent = null
                super.setImageResource(v.getResourceId2())
            }
            v.getDrawable() != null -> {
                pendingContent = null
                super.setImageDrawable(v.getDrawable())
            }
            v.getImageSource() != null -> {
                // Setting a source equal to the current one changes nothing on screen; only
                // currentContent is replaced below.
                if (v.getImageSource() != currentContent?.getImageSource()) {
                    if (v.isLazyLoad()) {
                        pendingContent = v
                        if (!lazyUpdate) {
                            super.setImageDrawable(null)
                        }
                        sourceLoader.invalidate()
                    } else {
                        pendingContent = null
                        // A non-lazy source has a resource id and is static, so it is shown
                        // directly as that resource.
                        super.setImageResource(v.getImageSource()?.getResourceId() ?: 0)
                    }
                }
            }
            else -> {
                pendingContent = null
                super.setImageDrawable(null)
            }
        }
        currentContent = v
    }

    private fun setContentFromWorker(e: ContentHolder) {
        ThreadUtils.runOnMainThread {
            // The worker's holder carries only a bitmap. Restoring the requested holder afterwards
            // keeps its image source for the duplicate check in setContent.
            if (pendingContent != null && pendingContent?.getId() == e.getId()) {
                val requested = currentContent
                setContent(e)
                currentContent = requested
            } else if (pendingContent != null) {
                sourceLoader.invalidate()
            }
        }
    }

    /**
     * Null when the context provides no StateHandler; attach and detach then register nothing.
     */
    val stateHandler: StateHandler? = try {
        StateHandler.fromContext(context)
    } catch (e: StateHandler.StateManagerException) {
        null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (stateHandler?.getStateModel(ProviderState::class) as ProviderState?)?.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (stateHandler?.getStateModel(ProviderState::class) as ProviderState?)?.removeListener(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A lazy load that found no size returns early in run(), so the first non-zero size starts
        // it again.
        if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && pendingContent != null) {
            sourceLoader.invalidate()
        }
    }

    override fun setImageBitmap(bitmap: Bitmap?) = setContent(ContentHolder(bitmap = bitmap))

    override fun setImageDrawable(drawable: Drawable?) = setContent(ContentHolder(drawable = drawable))

    override fun setImageResource(resourceId: Int) = setContent(ContentHolder(resourceId = resourceId))

    fun setImageSource(source: ImageSource?) {
        source?.setContext(context)
        setContent(ContentHolder(imageSource = source))
    }

    /**
     * The worker passes the pending id explicitly, so its result matches the request; every other
     * holder takes a fresh id.
     */
    private inner class ContentHolder(
            private val id: Int = sourceCounter++,
            private val resourceId: Int = 0,
            private val bitmap: Bitmap? = null,
            private val drawable: Drawable? = null,
            private val imageSource: ImageSource? = null
    ) {
        /**
         * Read at construction: any scale type except CENTER sizes content to the view's bounds.
         */
        private val scaleToBounds = scaleType != ImageView.ScaleType.CENTER
        private var rawSize = ImageSize(0, 0)
        private var size = ImageSize(0, 0)
        /**
         * Lazy when the source has no resource id or is not static; false when there is no source.
         */
        private val lazyLoad = imageSource?.let {
            !it.hasResourceId() || !it.isStaticImage()
        } ?: false

        /**
         * If the view has no size yet, this posts a main-thread read and returns the current
         * rawSize, which may still be 0x0.
         */
        private fun resolveRawSize(): ImageSize {
            if (rawSize.isEmpty()) {
                val width = this@ImageSourceView.width
                val height = this@ImageSourceView.height

                if (width > 0 && height > 0) {
                    rawSize = ImageSize(width, height)
                } else {
                    ThreadUtils.runOnMainThread {
                        rawSize = ImageSize(this@ImageSourceView.width, this@ImageSourceView.height)
                    }
                }
            }

            return rawSize
        }

        fun getBitmap(): Bitmap? = bitmap

        fun getSize(): ImageSize {
            // Only a non-empty result is kept; an empty one is computed again on the next call.
            if (size.isEmpty()) {
                size = if (scaleToBounds) {
                    resolveRawSize()
                } else if (bitmap != null) {
                    ImageSize(bitmap.width, bitmap.height)
                } else if (drawable != null) {
                    val w = drawable.intrinsicWidth
                    val h = drawable.intrinsicHeight
                    // A drawable with no intrinsic size, such as a color, falls back to the view's
                    // size on each missing axis.
                    ImageSize(if (w > 0) w else resolveRawSize().width, if (h > 0) h else resolveRawSize().height)
                } else if (resourceId != 0) {
                    val s = BitmapLoader.getResourceSize(AppContextHolder.getAppContext(), resourceId)
                    ImageSize(s[0], s[1])
                } else {
                    // An image source without a size yields 1x1.
                    imageSource?.getSize() ?: ImageSize(1, 1)
                }
            }

            return size
        }

        fun getDrawable(): Drawable? = drawable

        fun getId() = id

        fun getImageSource() = imageSource

        fun getResourceId2() = resourceId

        fun isLazyLoad() = lazyLoad
    }

    private class SourceLoaderCallback(name: String, private val view: ImageSourceView) : ThreadUtils.NamedTask(name), () -> ContentHolder? {

        override fun invoke(): ContentHolder? {
            return view.pendingContent
        }

        /**
         * Loads the pending image source at the size of its content (the view's size, once laid
         * out) and hands the bitmap, under the pending request's id, to the main thread. Without a
         * size yet the load waits for the first layout (onSizeChanged asks again).
         */
        override fun run() {
            val pending = invoke() ?: return
            val source = pending.getImageSource() ?: return
            val size = pending.getSize()
            if (size.width <= 0 || size.height <= 0) return
            // A null bitmap ends the load without changing the view.
            val bitmap = source.getBitmap(size.width, size.height, true) ?: return
            view.setContentFromWorker(view.ContentHolder(id = pending.getId(), bitmap = bitmap))
        }
    }
}
