/*
 * Plays PCM audio from an AudioDataSource through an AudioTrack on a background loop thread,
 * following play, pause, stop, mute and app lifecycle calls. play() sets isPlaying and lazily
 * starts the decoder thread under a fair lock. On each pass, while the app is in the foreground,
 * unmuted and playing, the loop picks a sample index, corrects it against the preview time or a
 * pending seek, and writes one buffer. stop() resets the lazy thread and releases the source, and
 * the loop flushes and releases the track once it ends.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import android.util.Log
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ArrayUtils
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.AudioPcmSource
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ResettableLazy
import app.util.BlockingFlag
import state.events.StateHandlerOwner

class AudioSourcePlayer(
    stateHandler: StateHandler,
    audioSource: AudioDataSource? = null,
    private val usePreviewTime: Boolean = false,
    private val listenToGlobalMuteState: Boolean = false
) : StateHandlerOwner {

    override var stateHandler: StateHandler = stateHandler
        set(value) {
            field = value
        }

    private var currentIndex = 0L
    var isStopped = false
    /**
     * A value of -1 means no seek is pending. The caller's thread writes this field and the
     * decoder thread reads and clears it, so it must be volatile.
     */
    @Volatile
    private var seekTime = -1L
    var audioSource = audioSource
        set(value) {
            field = value
            // Assigning a new source queues a seek to time zero. The decoder uses this seek only
            // when usePreviewTime is false.
            seekTime = 0
            updateShouldDecodeAndPlay()
        }

    private val trimSettings: TrimSettings by lazy { this.stateHandler.getStateModel(TrimSettings::class.java) }
    private val videoPlayState: VideoState by lazy { this.stateHandler.getStateModel(VideoState::class.java) }

    /**
     * Reading trimSettings here forces its lazy state model lookup during construction.
     */
    private var isMuted = trimSettings.isMuted()
        set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }

    private var appIsInForeground = true

    /**
     * Lock around starting the decoder thread, to make sure that only one decoder thread runs.
     */
    private val startLock = ReentrantLock(true)


    var isPlaying = false
        private set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }

    /**
     * updateShouldDecodeAndPlay also requires a non-null audioSource, but this initial value does
     * not.
     */
    private var doDecodeAndPlay = BlockingFlag(!isMuted && appIsInForeground && isPlaying)


    /**
     * Lazily started thread that decodes and plays the audio source.
     */
    private var decoderThread = ResettableLazy<LoopThread>(
        onReset = { ifWasInitialized -> doDecodeAndPlay.setValueAndNotify(true); ifWasInitialized.terminate() },
        initializer = {
            LoopThread("AudioSourceMixPlayer decoder", audioDecoderRunnable).apply { start() }
        })


    private var recentlyPlayedIndex: Long = -1

    private val lastPreviewTime = -1L

    private val audioDecoderRunnable: (loopThread: LoopThread) -> Unit = { loopThread ->
        // Run with urgent audio priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        val track = AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM)

        fun autoCorrect(audioTimePosition: Long, index: Long): Long {
            // Returns the index unchanged unless a correction applies.
            var correctedIndex = index
            if (usePreviewTime) {
                val previewTime = videoPlayState.presentationTimeInNano

                // lastPreviewTime is always -1, so this branch reuses lastPlayedIndex whenever the
                // preview time equals -1.
                if (previewTime == lastPreviewTime) {
                    correctedIndex = lastPlayedIndex
                } else if (audioTimePosition < previewTime - bufferTime || audioTimePosition > previewTime + bufferTime) {
                    // When the audio position drifts more than one buffer's duration from the
                    // preview time, playback jumps to the preview time's index instead of
                    // continuing.
                    correctedIndex = AudioPcmSource.timeToIndex(videoPlayState.presentationTimeInNano, SAMPLE_RATE)
                    Log.i("audio-play", "Correct time shifted index ${AudioPcmSource.timeToIndex(videoPlayState.presentationTimeInNano, SAMPLE_RATE)} $index")
                }
            } else {
                // A pending seek is consumed once and then cleared, so later passes continue from
                // currentIndex.
                if (seekTime >= 0) {
                    correctedIndex = AudioPcmSource.timeToIndex(seekTime, SAMPLE_RATE)
                    seekTime = -1
                }
            }
            return correctedIndex
        }

        while (loopThread.isRunning) {

            // This local shadows the isPlaying property and is recomputed on every pass.
            val isPlaying = appIsInForeground && !isMuted && isPlaying

            if (isPlaying) {
                var index = currentIndex
                val audioTimePosition = AudioPcmSource.indexToTime(index, SAMPLE_RATE)
                index = autoCorrect(audioTimePosition, index)

                // Restarts the track after a pause stopped feeding it.
                if (track.playState != AudioTrack.PLAYSTATE_PLAYING) {
                    track.play()
                }
                if (recentlyPlayedIndex != index) {
                    // playAudioAt returns the index of the next sample to read.
                    currentIndex = playAudioAt(track, index)
                }
            }

            synchronized(loopThread.lock) {
                // isRunning is checked again under the lock, so a terminated thread does not start
                // waiting. The 1000 ms timeout makes the loop re-check its state at least once a
                // second.
                if (loopThread.isRunning && loopThread.shouldWait) {
                    try {
                        (loopThread.lock as java.lang.Object).wait(1000)
                    } catch (ignore: InterruptedException) {
                    }

                }
            }
        }
        track.flush()
        track.release()
    }

    /**
     * bufferSize is in bytes and each 16-bit sample uses two bytes, so the buffer holds bufferSize
     * / 2 interleaved stereo shorts.
     */
    private val sourceSampleBuffer = ShortArray(bufferSize / 2)

    private var lastPlayedIndex = -1L

    init {
        // Register this player with the state handler; finalize() unregisters it
        stateHandler.register(this)
    }

    companion object {
        const val CHANNEL_COUNT = 2
        const val SAMPLE_RATE = 44100
        private val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        private val bufferTime = AudioPcmSource.bufferSizeToTime(bufferSize, SAMPLE_RATE, CHANNEL_COUNT)
    }


    private fun playAudioAt(track: AudioTrack, index: Long = Long.MAX_VALUE): Long {
        // The default advance is one buffer of frames, with two shorts per frame. For example,
        // 1000 shorts advance the index by 500.
        var jumpIndex = index + sourceSampleBuffer.size / 2
        try {
            ArrayUtils.clear(sourceSampleBuffer)
            audioSource?.let {
                // When the same index is asked for twice, nothing is read, so the cleared buffer
                // plays as silence.
                if (lastPlayedIndex != index) {
                    jumpIndex = it.readData(sourceSampleBuffer, index, SAMPLE_RATE, 2)
                    lastPlayedIndex = index
                }
            }

            // In stream mode a blocking write paces the loop to the playback rate.
            track.write(sourceSampleBuffer, 0, sourceSampleBuffer.size)
        } catch (err: Exception) {
            err.printStackTrace()
            // On failure the same index is returned, so the next pass retries it.
            return index
        }

        return jumpIndex
    }

    protected fun finalize() {
        stateHandler.unregister(this)
    }

    fun onAppStop() {
        stop()
    }

    fun onAppPause() {
        setAppIsInForeground(false)
    }

    fun onAppResume() {
        setAppIsInForeground(true)
    }

    private fun setAppIsInForeground(appIsInForeground: Boolean) {
        this.appIsInForeground = appIsInForeground
        updateShouldDecodeAndPlay()
    }

    fun onMuteChange() {
        if (listenToGlobalMuteState) {
            isMuted = trimSettings.isMuted()
        }
    }

    private fun updateShouldDecodeAndPlay() {
        // Decoding only happens while an audio source is set
        doDecodeAndPlay.setValueAndNotify(!isMuted && appIsInForeground && isPlaying && audioSource != null)
    }

    fun play() {
        isStopped = false
        isPlaying = true

        // Holding the lock while the lazy value is accessed ensures concurrent play() calls start
        // only one decoder thread.
        val lock = startLock
        lock.lock()
        try {
            val decoderThread = decoderThread.value
        } finally {
            lock.unlock()
        }
    }

    fun pause() {
        isStopped = false
        isPlaying = false
    }

    fun stop() {
        isPlaying = false
        isStopped = true
        // The reset sets the flag and terminates the thread if it was created. The next play()
        // then builds a fresh thread.
        decoderThread.reset()
        audioSource?.release()
    }

    fun release() {
        // Unregisters from the state handler first, then stops playback and releases the source.
        finalize()
        stop()
    }
}
