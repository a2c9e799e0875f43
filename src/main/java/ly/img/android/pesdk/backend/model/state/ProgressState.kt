package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Progress of a running export.
 *
 * Events: "ProgressState.EXPORT_START" when an export starts rendering, "ProgressState.PROGRESS_START"
 * / "PROGRESS_END" when the progress is shown / hidden, "ProgressState.PROGRESS_UPDATE" on progress.
 */
class ProgressState : ImglyState() {

    /** Told about each progress step of the export it was set for. */
    interface ProgressListener {
        fun onProgress(min: Int, max: Int, value: Int)
    }

    @Volatile
    private var listener: ProgressListener? = null

    /** True while the progress is shown (an export runs); the menu ignores close and save then. */
    @Volatile
    var isRunning = false
        private set

    fun setListener(listener: ProgressListener?) {
        this.listener = listener
    }

    /** The export starts rendering. */
    fun start() {
        notifyKeyChanged("ProgressState.EXPORT_START")
    }

    fun show() {
        isRunning = true
        notifyKeyChanged("ProgressState.PROGRESS_START")
    }

    /** Hides the progress; the listener of the finished export is dropped. */
    fun hide() {
        isRunning = false
        listener = null
        notifyKeyChanged("ProgressState.PROGRESS_END")
    }

    /** A step of the export: [value] of [min]..[max]. */
    fun updateProgress(min: Int, max: Int, value: Int) {
        listener?.onProgress(min, max, value)
        notifyKeyChanged("ProgressState.PROGRESS_UPDATE")
    }
}
