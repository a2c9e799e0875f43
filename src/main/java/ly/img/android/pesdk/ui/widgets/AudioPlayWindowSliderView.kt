/*
 * Draws the audio overlay's waveform inside a centered selection window and lets a horizontal drag
 * shift the audio's start time against the trimmed video. Setting audioSource builds a PCM reader
 * under sourceLock and schedules a background task. Under waveformLock, that task fills
 * waveformData with absolute amplitudes and posts redraws while it reads. onDraw maps audio time
 * to pixels through startOffsetInPixel, so the bars move whenever the overlay start time changes.
 * Touch down pauses playback and fixes the drag bounds, moves write the clamped start into the
 * overlay settings, and touch up seeks to the trim start and plays.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import app.geometry.MultiRect
import app.geometry.PooledResource
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.views.abstracts.AbstractStateView
import ly.img.android.pesdk.utils.AudioPcmSource
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.clampValue
import ly.img.android.pesdk.utils.convertUnit
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * This view shows the waveform of the audio overlay and lets the user drag it
 * to choose where the audio starts within the trimmed video.
 *
 *
 * This view is tightly coupled to [AudioOverlaySettings], [TrimSettings] and
 * [VideoState] from the model.
 *
 */
class AudioPlayWindowSliderView

/**
 * Generates the one-, two- and three-argument constructors so the view can be inflated from XML
 * with default attrs and defStyleAttr.
 */
@JvmOverloads

constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStateView(context, attrs, defStyleAttr) {

    // Looked up once on first access and then reused; it holds the start time this view edits and
    // its upper bound.
    private val audioOverlaySettings: AudioOverlaySettings by lazy {
        stateHandler.getStateModel(AudioOverlaySettings::class.java)
    }

    private val trimSettings: TrimSettings by lazy {
        stateHandler.getStateModel(TrimSettings::class.java)
    }

    private val videoState: VideoState by lazy {
        stateHandler.getStateModel(VideoState::class.java)
    }

    // gets set in #init block
    private var leftHandleBitmap: Bitmap? = null
    private var rightHandleBitmap: Bitmap? = null
    private var arrowTooltip: ArrowTooltipView? = null

    private var audioPcmSource: AudioPcmSource? = null

    //region Time helpers
    fun updateAudioSourceFromOverlay() {
        audioSource = audioOverlaySettings.getAudioItem()?.audioSource
    }

    // The setter clamps to the range from minus one trimmed duration up to
    // maxStartTimeInNanoseconds, so with a 10 s trim a request of -12 s is stored as -10 s.
    private var startInNanoseconds: Long
        get() = audioOverlaySettings.startTimeInNanoseconds
        set(value) {
            audioOverlaySettings.startTimeInNanoseconds =
                value.clamp(
                    -trimSettings.duration,
                    audioOverlaySettings.maxStartTimeInNanoseconds
                )
        }
    //endregion

    //region Dragging
    private var dragStartOffset = 0f
    private val dragBounds = floatArrayOf(0f, 0f)

    // The pixel where audio time zero lies: the selection's left edge minus the start time in
    // pixels. For example, width 900 gives a 600 px selection starting at 150; a 10 s trim gives
    // about 16.67e6 ns/px, so a 2 s start puts zero at 150 - 120 = 30.
    private val startOffsetInPixel: Float
        get() {
            return (width - width * selectionAreaRatio) / 2 - (audioOverlaySettings.startTimeInNanoseconds) / nanosecondsPerPixel
        }

    private fun nanosToPixel(nanos: Long): Float {
        return startOffsetInPixel + (nanos / nanosecondsPerPixel)
    }

    // Inverse of nanosToPixel, rounded to whole nanoseconds.
    private fun pixelToNanos(pixel: Float): Long {
        return ((pixel - startOffsetInPixel) * nanosecondsPerPixel).roundToLong()
    }

    // Maps audio time to a waveformData index; with 10 samples per second, indexScale is 1e-8 and
    // 3 s maps to index 30.
    private fun nanosToSample(nanos: Long): Int {
        return (nanos * indexScale).roundToInt()
    }

    // Minutes and remaining seconds come from the absolute value, and the sign is prefixed
    // separately, so -75 s gives "- " plus the label filled with 1 and 15.
    private fun formatTime(nanos: Long): String {
        val duration = nanos.convertUnit(
            TimeUnit.NANOSECONDS,
            TimeUnit.SECONDS
        ).absoluteValue
        val m = duration / 60
        val s = (duration - 60 * m).absoluteValue

        val minus = if (nanos < 0) {
            "- "
        } else {
            ""
        }

        return minus + resources.getString(R.string.imgly_label_time, m, s)
    }
    //endregion

    //region Waveform
    private var indexScale = 1E-7 // waveform samples per nanosecond

    /**
     * Current waveform sequence.
     */
    private var waveformData = ShortArray(1)

    /**
     * Current duration in nanoseconds.
     */
    private var durationInNanoseconds: Long = 1

    /**
     * Max amplitude of waveform values.
     */
    private var maxAmplitude = 500

    /**
     * Guards changes of [audioPcmSource] and [durationInNanoseconds].
     */
    private val sourceLock = ReentrantLock()

    /**
     * Held while the waveform is calculated.
     */
    private val waveformLock = ReentrantLock()

    /**
     * Task for async waveform calculation.
     */
    private val waveformLoader: ThreadUtils.NamedTask = object : ThreadUtils.NamedTask(
        "updateWaveForm${System.identityHashCode(null)}"
    ) {
        // Runs on the task thread; without a PCM source, an audio source or a long enough video,
        // it resets to a one-entry waveform and redraws.
        override fun run() {
            waveformLock.withLock {
                val pcmSource = audioPcmSource
                if (pcmSource != null && audioSource != null
                    && videoState.duration >= trimSettings.minDuration
                ) {
                    // wait until the view has been laid out
                    var retries = 10
                    var viewWidth: Int
                    // Requests layout on the main thread and reads the width, retrying up to ten
                    // more times while attached, because the sample rate depends on the pixel
                    // scale.
                    do {
                        viewWidth = ThreadUtils.runOnMainThreadAndWait {
                            requestLayout()
                            width
                        }
                    } while (isAttached && viewWidth <= 0 && retries-- > 0)

                    if (viewWidth > 0) {
                        val source = audioSource ?: return
                        // Aborts without touching waveformData when the format info is missing or
                        // the duration is 1 ns or less.
                        val duration = source.fetchFormatInfo()?.durationInNanoseconds?.takeIf { it > 1 } ?: return

                        val seconds = duration.convertUnit(TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()
                        // One sample per waveDensityFactor * uiDensity pixels, at least 10. For
                        // example, 60 px per second with factor 7 and density 2 gives 4.29,
                        // rounded to 4 and raised to 10.
                        val samplesPerSecond = (1_000_000_000 / nanosecondsPerPixel / (waveDensityFactor * uiDensity))
                            .roundToInt().coerceAtLeast(10)
                        val data = ShortArray((seconds * samplesPerSecond).coerceAtLeast(0))
                        // The read buffer holds a tenth of a second of samples, with at least 2
                        // entries.
                        val bufferSize = (samplesPerSecond / 10).coerceAtLeast(2)
                        val buffer = ShortArray(bufferSize)
                        // Scale and array are published before filling, so onDraw can show the
                        // waveform as it grows.
                        indexScale = samplesPerSecond.toDouble() / 1_000_000_000
                        waveformData = data

                        val startTime = SystemClock.uptimeMillis()
                        val invalidateInterval = 100L
                        // Resetting to 500 acts as a floor, so quiet audio is not stretched to
                        // full height.
                        maxAmplitude = 500
                        val sampleCount = AudioPcmSource.calculateSampleCount(duration, samplesPerSecond)
                        var nextInvalidate = startTime + invalidateInterval
                        var index = 0
                        var position = 0L
                        // readData returns the next position, and the loop ends once it reaches
                        // sampleCount.
                        while (position < sampleCount) {
                            position = pcmSource.readData(buffer, position, samplesPerSecond, 1)
                            if (index < data.lastIndex) {
                                var bufferIndex = 0
                                while (bufferIndex < bufferSize) {
                                    val amplitude = buffer[bufferIndex].toInt().absoluteValue
                                    bufferIndex++
                                    if (index <= data.lastIndex) {
                                        // Stored as at least 1 so each bar keeps a visible height.
                                        data[index] = amplitude.coerceAtLeast(1).toShort()
                                        maxAmplitude = maxOf(amplitude, maxAmplitude)
                                        index++
                                    }
                                }
                            }
                            // redraw the partial waveform from time to time
                            if (nextInvalidate <= SystemClock.uptimeMillis()) {
                                // About every 100 ms the task checks whether the source was
                                // replaced or the view detached; if so it releases its reader and
                                // stops.
                                if (pcmSource != audioPcmSource || !isAttached) {
                                    pcmSource.release()
                                    return
                                }
                                postInvalidate()
                                nextInvalidate = SystemClock.uptimeMillis() + invalidateInterval
                            }
                        }
                        postInvalidate()
                        pcmSource.release()
                    } else {
                        // No positive width was reached, so the waveform is emptied without a
                        // redraw.
                        waveformData = ShortArray(1)
                    }
                } else {
                    waveformData = ShortArray(1)
                    postInvalidate()
                }
            }
        }
    }

    // Only redraws the current data; it does not recalculate the waveform.
    fun invalidateWaveform() {
        postInvalidate()
    }

    // Read through the PCM source, so the value is null until a source with format info was set.
    var audioSource: AudioSource?
        get() {
            return audioPcmSource?.audioSource
        }
        set(value) {
            sourceLock.withLock {
                // Setting the same source again is ignored, so no new calculation starts.
                if (audioSource == value) {
                    return
                }

                val formatInfo = value?.fetchFormatInfo()
                if (value == null || formatInfo == null) {
                    audioPcmSource = null
                    // The 1 ns fallback keeps later divisions and drag bounds defined when there
                    // is no audio.
                    durationInNanoseconds = 1
                } else {
                    audioPcmSource = AudioPcmSource(value)
                    durationInNanoseconds = formatInfo.durationInNanoseconds
                }

                // start the waveform calculation
                waveformLoader.execute()
            }
        }
    //endregion
    //region Drawing
    private val audioSelectionAreaSize
        get() = width * selectionAreaRatio

    // Used by dragging, which works in milliseconds.
    private val millisecondsPerPixel: Float
        get() = nanosecondsPerPixel / 1000000

    // The trimmed duration spread over the selection width, with a floor of 10000 ns per pixel.
    private val nanosecondsPerPixel: Float
        get() = (trimSettings.duration / audioSelectionAreaSize).coerceAtLeast(10000f)

    // A rectangle 46 dp high and selectionAreaRatio of the width, centered in the view; it comes
    // from the given pool and the caller must release it.
    private fun obtainSelectionArea(pool : PooledResource? = null) : MultiRect {
        val multiRect = MultiRect.obtainFromBounds(pool, 0f, 0f, audioSelectionAreaSize, 46 * uiDensity)
        multiRect.offsetTo((width - multiRect.width) / 2f, (height - multiRect.height) / 2f)
        return multiRect
    }

    private val bitmapPaint = Paint().also { paint ->
        paint.isFilterBitmap = true
    }

    // The color is overwritten for each bar in onDraw; the stroke width is fixed at construction.
    private val waveformPaint = Paint().also { paint ->
        paint.color = Color.WHITE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = waveStrokeWidth * uiDensity
        paint.isAntiAlias = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Picks up the overlay's current audio item each time the view is attached, which starts
        // the waveform calculation.
        updateAudioSourceFromOverlay()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val selectionArea = obtainSelectionArea()

        // the waveform is only drawn when there is audio
        if (audioSource != null && nanosecondsPerPixel > 0) {
            // view size
            val vw = width

            val data = waveformData
            val px = selectionArea.centerY()
            // Scales amplitudes so that maxAmplitude spans the full selection height, half above
            // and half below the center.
            val py = selectionArea.height / 2 / maxAmplitude
            // Pixel of the current playback position in audio time; bars left of it use
            // playedColor.
            val end = nanosToPixel(videoState.presentationTimeInNano + audioOverlaySettings.startTimeInNanoseconds)
            // Time between bars, matching the sample spacing of the loader.
            val step = (nanosecondsPerPixel * waveDensityFactor * uiDensity).toLong()
            if (step > 0) {
                val pStart = pixelToNanos(0f)
                val pEnd = pixelToNanos(vw.toFloat())
                // Bars are aligned to multiples of step in audio time, so they keep fixed audio
                // positions as the waveform scrolls.
                var p = pStart - (pStart % step)
                while (p < pEnd) {
                    val x = nanosToPixel(p)
                    // Bars outside the selection are gray whether or not they were played.
                    val color = when {
                        x < (selectionArea.getLeft()) -> outOfSelectionColor
                        x > (selectionArea.getRight()) -> outOfSelectionColor
                        x < end -> playedColor
                        else -> unplayedColor
                    }
                    waveformPaint.color = color
                    val index = nanosToSample(p)
                    // Times before zero or past the data draw the minimum height.
                    val halfBarHeight = (data.getOrNull(index) ?: 1) * py

                    // draw sample
                    canvas.drawLine(x, px - halfBarHeight, x, px + halfBarHeight, waveformPaint)
                    p += step
                }
            }
        }


        // draw handles on top of waveform
        leftHandleBitmap?.let {
            // Handles are skipped until the background thread has set the bitmaps; they sit at the
            // selection's edges, centered vertically.
            canvas.drawBitmap(
                it,
                selectionArea.getLeft(),
                (height - it.height.toFloat()) / 2,
                bitmapPaint
            )
        }
        rightHandleBitmap?.let {
            canvas.drawBitmap(
                it,
                selectionArea.getRight() - it.width,
                (height - it.height.toFloat()) / 2,
                bitmapPaint
            )
        }

        // Returns the pooled rectangle taken at the start of onDraw.
        selectionArea.releaseToPool()
    }

    init {
        // load the handle bitmaps in the background
        thread {
            val slider = ImageSource.create(R.drawable.imgly_tool_audio_window_slider_left)
            leftHandleBitmap = slider.bitmap

            val sliderRight = ImageSource.create(R.drawable.imgly_tool_audio_window_slider_right)
            rightHandleBitmap = sliderRight.bitmap
        }

        // Needed so a ViewGroup-based view calls onDraw.
        setWillNotDraw(false)
    }
    //endregion

    //region gesture handling
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        // The pooled element owns the wrapped event and, in the move case, the transform
        // difference through the parent links; releasing it at the end frees the whole chain.
        val element = PooledResource.obtain()
        val wrappedMotionEvent = TouchEvent.wrap(rawEvent)
        element.target.parent = wrappedMotionEvent
        element.target = wrappedMotionEvent

        if (wrappedMotionEvent.isActionDown) {
            videoState.setPlaying(false)
            // The upper drag bound in milliseconds is the audio length minus the trimmed duration,
            // so 60 s of audio with a 10 s trim gives 50000; dragBounds[0] stays 0.
            val maxStart = (durationInNanoseconds - trimSettings.duration) / 1_000_000
            dragBounds[1] = maxStart.toFloat()

            dragStartOffset = (startInNanoseconds / 1_000_000)
                .clampValue(dragBounds, dragRangeFactor * uiDensity * millisecondsPerPixel, true)

            // The tooltip starts with empty text, 28 dp above the left edge of the selection;
            // moves fill in the formatted start time.
            val hint = ArrowTooltipView.create(this, "")
            val area = obtainSelectionArea(element)
            hint.updatePosition(area.getLeft(), area.centerY() - 28 * uiDensity)

            arrowTooltip = hint
        } else if (wrappedMotionEvent.isActionUp) {
            // Replays from the trim start so the new alignment is heard from its beginning.
            videoState.seekTo(trimSettings.startTime)
            videoState.play()

            arrowTooltip?.detach()
            arrowTooltip = null
        } else {
            val transformDifference =
                wrappedMotionEvent.obtainTransformDifference().also { element.target.parent = it }
            element.target = transformDifference

            // Dragging right lowers the start, moving the waveform with the finger; 30 px at about
            // 16.67 ms per pixel subtracts 500 ms from the value at touch down.
            val next = (dragStartOffset - transformDifference.deltaX * millisecondsPerPixel)
                .clampValue(dragBounds, dragRangeFactor * uiDensity * millisecondsPerPixel, true)

            // Converted back to nanoseconds; the setter clamps it again against the trim and
            // overlay limits.
            startInNanoseconds = (next * 1_000_000).roundToLong()

            arrowTooltip?.showText(formatTime(startInNanoseconds))
        }
        val value = super.onTouchEvent(rawEvent)
        element.releaseToPool()
        return value
    }
    //endregion

     companion object {
        @JvmField
        var unplayedColor = 0xFFFFFFFF.toInt()

        @JvmField
        var playedColor = 0xFF2677FD.toInt()

        @JvmField
        var outOfSelectionColor = 0xFF606060.toInt()

        @JvmField
        var selectionAreaRatio = 0.6666667f

        @JvmField
        var waveDensityFactor = 7.0f

        @JvmField
        var waveStrokeWidth = 3.0f

        @JvmField
        var dragRangeFactor = 10.0f
    }
}
