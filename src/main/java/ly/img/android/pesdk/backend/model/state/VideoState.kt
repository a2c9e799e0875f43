package ly.img.android.pesdk.backend.model.state

import editor.MediaSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Playback state of the video preview (all times in nanoseconds of the composition).
 *
 * Events: "VideoState.VIDEO_START" / "VIDEO_STOP" when playback starts or stops,
 * "VideoState.PRESENTATION_TIME" when the shown time changes, "VideoState.REQUEST_NEXT_FRAME" when
 * a frame must be rendered although playback is stopped (after a seek).
 */
class VideoState : ImglyState() {

    @Volatile
    private var playing = false

    /**
     * The last playable time of the composition; set by [VideoCompositionSettings] whenever its
     * parts change (below 1 while it has none). Seeks are limited to it.
     */
    @Volatile
    var startTime: Long = -1L

    /**
     * The time of the frame shown now.
     */
    @Volatile
    var presentationTimeInNano: Long = 0L
        set(value) {
            if (field != value) {
                field = value
                notifyKeyChanged("VideoState.PRESENTATION_TIME")
            }
        }

    /**
     * The part picked in the composition tools, or null for the whole composition.
     */
    var selectedVideo: MediaSource? = null
        private set

    /**
     * True while the video plays.
     */
    val isPlaying: Boolean
        get() = playing

    /**
     * The length of the video: the composition's if it has parts, else the loaded video's; 0 while
     * unknown.
     */
    val duration: Long
        get() {
            val composition = getStateModel(VideoCompositionSettings::class.java)
            val compositionDuration = if (composition.videoParts.isNotEmpty()) composition.videoDuration else 0L
            return if (compositionDuration > 0L) {
                compositionDuration
            } else {
                getStateModel(LoadState::class.java).getVideoSource()?.fetchFormatInfo()?.durationInNano ?: 0L
            }
        }

    /**
     * Starts or stops playback; only a change fires VIDEO_START or VIDEO_STOP.
     */
    fun setPlaying(play: Boolean) {
        if (playing != play) {
            playing = play
            notifyKeyChanged(if (play) "VideoState.VIDEO_START" else "VideoState.VIDEO_STOP")
        }
    }

    fun play() = setPlaying(true)

    fun pause() = setPlaying(false)

    /**
     * Moves the playback to the given time, limited to 0 and to [startTime] once that is known,
     * and asks for the frame at it.
     */
    fun seekTo(timeInNano: Long) {
        var time = timeInNano.coerceAtLeast(0L)
        val end = startTime
        if (end > 0L) time = time.coerceAtMost(end)
        presentationTimeInNano = time
        notifyKeyChanged("VideoState.REQUEST_NEXT_FRAME")
    }

    /**
     * True while the user drags the time (between [startSeeking] and [stopSeeking]).
     */
    @Volatile
    var isSeeking = false
        private set

    fun startSeeking() {
        if (!isSeeking) {
            isSeeking = true
            notifyKeyChanged("VideoState.SEEK_START")
        }
    }

    fun stopSeeking() {
        if (isSeeking) {
            isSeeking = false
            notifyKeyChanged("VideoState.SEEK_STOP")
        }
    }

    /**
     * Asks the renderer for the frame that follows the shown one.
     */
    fun requestNextFrame() = notifyKeyChanged("VideoState.REQUEST_NEXT_FRAME")

    /**
     * Told by the renderer after each preview frame whether more frames follow. While playing, more
     * frames ask for the next one; none left ends the playback.
     */
    fun setHasNextFrame(hasNextFrame: Boolean) {
        if (!playing) return
        if (hasNextFrame) requestNextFrame() else pause()
    }

    /**
     * Picks a part of the composition (null for none).
     */
    fun selectVideo(part: MediaSource?) {
        selectedVideo = part
    }
}
