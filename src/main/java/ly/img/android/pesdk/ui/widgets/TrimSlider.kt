package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import editor.MediaSource

import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState

open class TrimSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractSeekSlider(context, attrs, defStyleAttr) {

    /**
     * These are fetched once on first access and cached. The cast assumes stateHandler returns an
     * instance of the requested class.
     */
    private val videoCompositionSettings: VideoCompositionSettings by lazy {
        stateHandler.getStateModel(VideoCompositionSettings::class.java) as VideoCompositionSettings
    }
    private val trimSettings: TrimSettings by lazy {
        stateHandler.getStateModel(TrimSettings::class.java) as TrimSettings
    }
    private val videoState: VideoState by lazy {
        stateHandler.getStateModel(VideoState::class.java) as VideoState
    }
    private val loadState: LoadState by lazy {
        stateHandler.getStateModel(LoadState::class.java) as LoadState
    }

    /** The part of the slider a touch moves. */
    enum class DragThumb {
        /** The start of the trim. */
        START,

        /** The end of the trim. */
        END,

        /** The play position. */
        POSITION,

        /** Nothing (the touch is ignored). */
        NONE
    }

    private var selectedPart: MediaSource? = null

    /**
     * The composition part the slider trims (composition-trim tool), or null to trim the whole
     * video through [TrimSettings]. Times of a part are times of its source video.
     */
    val selectedVideo: MediaSource?
        get() = selectedPart

    fun setSelectedVideo(part: MediaSource?) {
        selectedPart = part
        reset()
    }

    /**
     * True: the trim keeps at least [TrimSettings.minDuration] (and at most maxDuration) between
     * start and end, and a thumb that would pass those limits stops at them.
     */
    var checkLimits = true

    /** First shown time; the default 0 shows from the start of the video. */
    var minVisibleTimeInNano: Long = 0L

    /** Last shown time; below 0 the end of the video (or of the selected part's source). */
    var maxVisibleTimeInNano: Long = -1L

    /** The time of one frame of the shown video (1/30 s while its frame rate is unknown). */
    val singleFrameDuration: Long
        get() {
            val source = selectedPart?.videoSource ?: loadState.getVideoSource()
            val frameRate = source?.fetchFormatInfo()?.frameRate?.takeIf { it > 0 } ?: DEFAULT_FRAME_RATE
            return 1_000_000_000L / frameRate
        }

    private val videoEnd: Long
        get() = selectedPart?.sourceDurationInNano ?: videoState.duration

    var getStartTimeInNanoseconds: () -> Long = {
        selectedPart?.trimStartInNano ?: trimSettings.startTime
    }

    var setStartTimeInNanoseconds: (Long) -> Unit = { time ->
        val part = selectedPart
        if (part != null) {
            part.setTrimStart(time.coerceIn(0L, (part.endTime - minimumLength).coerceAtLeast(0L)))
        } else {
            trimSettings.startTime = time
        }
    }

    var getEndTimeInNanoseconds: () -> Long = {
        val part = selectedPart
        if (part != null) {
            part.endTime
        } else {
            trimSettings.endTime.takeIf { it >= 0L } ?: videoEnd
        }
    }

    var setEndTimeInNanoseconds: (Long) -> Unit = { time ->
        val part = selectedPart
        if (part != null) {
            part.setTrimEnd(time.coerceIn(part.trimStartInNano + minimumLength, part.sourceDurationInNano.coerceAtLeast(part.trimStartInNano + minimumLength)))
        } else {
            trimSettings.endTime = time
        }
    }

    /** Moves start and end together, keeping the length. */
    var setStartAndDuration: (Long, Long) -> Unit = { start, duration ->
        setStartTimeInNanoseconds(start)
        setEndTimeInNanoseconds(getStartTimeInNanoseconds() + duration)
    }

    var getCurrentTimeInNanoseconds: () -> Long = {
        val part = selectedPart
        if (part != null) {
            part.getInternalPresentationTimeInNano(videoState.presentationTimeInNano)
        } else {
            videoState.presentationTimeInNano
        }
    }

    /** Seeks to a time of the slider and returns the time it landed on. */
    var setCurrentTimeInNanoseconds: (Long) -> Long = { time ->
        val inRange = time.coerceIn(getStartTimeInNanoseconds(), getEndTimeInNanoseconds().coerceAtLeast(getStartTimeInNanoseconds()))
        val part = selectedPart
        videoState.seekTo(part?.convertToCompositionTime(inRange) ?: inRange)
        inRange
    }

    /** Called when a drag of a thumb ends. */
    var onSeekDone: (DragThumb) -> Unit = { }

    val startTimeInNanoseconds: Long
        get() = getStartTimeInNanoseconds()

    val endTimeInNanoseconds: Long
        get() = getEndTimeInNanoseconds()

    private val minimumLength: Long
        get() = if (checkLimits) trimSettings.minDuration.coerceAtLeast(singleFrameDuration) else singleFrameDuration

    private var dragThumb = DragThumb.NONE
    private var wasPlaying = false

    override fun getVisibleStartTime(): Long = minVisibleTimeInNano

    override fun getVisibleEndTime(): Long =
        maxVisibleTimeInNano.takeIf { it >= 0L } ?: videoEnd

    /**
     * Forgets a running drag and redraws from the state.
     */
    fun reset() {
        dragThumb = DragThumb.NONE
        postInvalidate()
    }

    /**
     * Sets the trim start as a drag of the start thumb would: with [checkLimits] it stays at least
     * the minimum length (and at most the maximum) before the end.
     */
    protected open fun moveStart(time: Long) {
        var start = time
        if (checkLimits) {
            val end = endTimeInNanoseconds
            start = start.coerceAtMost(end - minimumLength)
            if (selectedPart == null && trimSettings.maxDuration >= 0L) start = start.coerceAtLeast(end - trimSettings.maxDuration)
        }
        setStartTimeInNanoseconds(start.coerceAtLeast(minVisibleTimeInNano))
    }

    /**
     * Sets the trim end as a drag of the end thumb would (see [moveStart]).
     */
    protected open fun moveEnd(time: Long) {
        var end = time
        if (checkLimits) {
            val start = startTimeInNanoseconds
            end = end.coerceAtLeast(start + minimumLength)
            if (selectedPart == null && trimSettings.maxDuration >= 0L) end = end.coerceAtMost(start + trimSettings.maxDuration)
        }
        setEndTimeInNanoseconds(end.coerceAtMost(getVisibleEndTime()))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isControlsEnabled) return false
        val time = xToTime(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragThumb = pickThumb(event.x)
                if (dragThumb == DragThumb.NONE) return false
                parent?.requestDisallowInterceptTouchEvent(true)
                wasPlaying = videoState.isPlaying
                if (wasPlaying) videoState.pause()
                applyDrag(time)
            }
            MotionEvent.ACTION_MOVE -> applyDrag(time)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragThumb != DragThumb.NONE) {
                    if (event.actionMasked == MotionEvent.ACTION_UP) applyDrag(time)
                    val done = dragThumb
                    dragThumb = DragThumb.NONE
                    onSeekDone(done)
                    if (wasPlaying) videoState.play()
                }
            }
        }
        invalidate()
        return true
    }

    private fun applyDrag(time: Long) {
        when (dragThumb) {
            DragThumb.START -> {
                moveStart(time)
                setCurrentTimeInNanoseconds(startTimeInNanoseconds)
            }
            DragThumb.END -> {
                moveEnd(time)
                setCurrentTimeInNanoseconds(endTimeInNanoseconds - singleFrameDuration)
            }
            DragThumb.POSITION -> setCurrentTimeInNanoseconds(time)
            DragThumb.NONE -> {}
        }
    }

    /**
     * The thumb nearest to x within the touch reach (start and end before the play position);
     * a touch elsewhere on the bar seeks.
     */
    private fun pickThumb(x: Float): DragThumb {
        val reach = THUMB_INSET_DP * uiDensity
        val startDistance = Math.abs(x - timeToX(startTimeInNanoseconds))
        val endDistance = Math.abs(x - timeToX(endTimeInNanoseconds))
        return when {
            startDistance <= reach || endDistance <= reach ->
                if (startDistance < endDistance) DragThumb.START else DragThumb.END
            x >= barLeft - reach && x <= barRight + reach -> DragThumb.POSITION
            else -> DragThumb.NONE
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val labels = themeReader.getBoolean(theme.ThemeKeys.timeLabelsVisible, true)
        val barBottom = if (labels) bottom - textPaint.textSize * 1.5f else bottom
        val startX = timeToX(startTimeInNanoseconds)
        val endX = timeToX(endTimeInNanoseconds)

        if (themeReader.getBoolean(theme.ThemeKeys.frameStripVisible, true)) {
            canvas.drawRect(barLeft, top, barRight, barBottom, barPaint)
        }
        if (themeReader.getBoolean(theme.ThemeKeys.rangeOverlayVisible, true)) {
            canvas.drawRect(startX, top, endX, barBottom, rangePaint)
        }
        if (themeReader.getBoolean(theme.ThemeKeys.minimumDurationVisible, false) && trimSettings.minDuration > 0L) {
            canvas.drawLine(timeToX(startTimeInNanoseconds + trimSettings.minDuration), top, timeToX(startTimeInNanoseconds + trimSettings.minDuration), barBottom, positionPaint)
        }
        val thumbWidth = 4f * uiDensity
        canvas.drawRect(startX - thumbWidth, top, startX, barBottom, thumbPaint)
        canvas.drawRect(endX, top, endX + thumbWidth, barBottom, thumbPaint)
        val positionX = timeToX(getCurrentTimeInNanoseconds())
        canvas.drawRect(positionX - uiDensity, top, positionX + uiDensity, barBottom, positionPaint)

        if (labels) {
            canvas.drawText(formatTime(startTimeInNanoseconds), startX, bottom - textPaint.textSize * 0.25f, textPaint)
            val endLabel = formatTime(endTimeInNanoseconds)
            canvas.drawText(endLabel, endX - textPaint.measureText(endLabel), bottom - textPaint.textSize * 0.25f, textPaint)
        }
    }

    companion object {
        private const val DEFAULT_FRAME_RATE = 30
    }
}
