package ly.img.android.pesdk.backend.model.state

import editor.ImageSize
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils
import core.EditorMode

/**
 * Container for holding all classes regarding the input source.
 *
 * The input source given by [LoadSettings] is analyzed by [LoadState] in the background.
 * After the [LoadState] is finished loading a [ly.img.android.pesdk.backend.model.state.LoadState.SourceType]
 * will be set and the key "LoadState.SOURCE_INFO" will be notified on this [ImglyState].
 *
 * Additional features can be added by overriding the [loadSource] method.
 */
open class LoadState : ImglyState() {
    /**
     * Stays UNKNOWN until loadSource finishes, so isSourceKnown means the analysis has run, not
     * that the source is usable.
     */
    private var sourceType: SourceType = SourceType.UNKNOWN
    /**
     * Set before the task starts and cleared at the end of loadSource, so repeated ready calls
     * while an analysis runs start only one SourceInfoTask.
     */
    private var sourceInfoRequested = false

    private var videoSource: VideoSource? = null
    private var imageSource: ImageSource? = null

    private val loadSettings by lazy {
        getState(LoadSettings::class.java)
    }

    /**
     * Returns true if the source is [SourceType.BROKEN]
     */
    open val isBroken: Boolean
        get() = sourceType == SourceType.BROKEN

    /**
     * @return Returns the sourceType based on the analysis of the user input value.
     */
    fun getSourceType(): SourceType {
        return sourceType
    }

    /**
     * @return Returns the [ImageSource] if the editor runs as [EditorMode.PESDK].
     */
    fun getImageSource(): ImageSource? {
        // Returns null outside PESDK mode even when imageSource is set; loadSource relies on this
        // to probe for video in VESDK mode.
        return if (stateType == EditorMode.PESDK)
            imageSource
        else
            null
    }

    /**
     * @return Returns the [VideoSource] if the editor runs as [EditorMode.VESDK].
     */
    fun getVideoSource(): VideoSource? {
        return if (stateType == EditorMode.VESDK)
            videoSource
        else
            null
    }

    /**
     * Returns true if [EditorMode.PESDK] and not [SourceType.IMAGE] or if [EditorMode.VESDK] and not [SourceType.VIDEO]
     */
    val isUnsupported: Boolean
        get() {
            // MOTION_PHOTO and BROKEN count as unsupported in both modes; in any other mode this
            // is always false.
            val isNotSupportedImage = stateType == EditorMode.PESDK && sourceType != SourceType.IMAGE
            val isNotSupportedVideo = stateType == EditorMode.VESDK && sourceType != SourceType.VIDEO
            return isNotSupportedImage || isNotSupportedVideo
        }

    /**
     * Returns the size of the source if the source is known.
     * If the source is unknown [ImageSize.EMPTY] is returned.
     */
    val sourceSize: ImageSize get() {
        // Image size wins, then the video's rotated size; ImageSize.EMPTY only when neither
        // mode-matched source exists or the video has no format info.
        return getImageSource()?.size
                ?: getVideoSource()?.fetchFormatInfo()?.rotatedSize
                ?: ImageSize.EMPTY
    }

    /**
     * Returns true if the [sourceType] is not [SourceType.UNKNOWN]
     */
    open val isSourceKnown: Boolean
        get() {
            return sourceType != SourceType.UNKNOWN
        }

    /**
     * Requests the information about the source type once the editor is ready.
     * If the data are already requested nothing happens.
     * The calculation runs async in a [SourceInfoTask].
     */
    protected open fun requestSourceInfo(editorShowState: EditorShowState) {
        // Only the first call after the editor is ready starts work; earlier calls do nothing and
        // must be repeated once ready.
        if (editorShowState.isReady && !sourceInfoRequested) {
            sourceInfoRequested = true
            SourceInfoTask("ImageSourcePathLoad" + System.identityHashCode(null)).start()
        }
    }

    /** This function notifies that the source file is preloaded.
     */
    fun markPreloaded() {
        notifyKeyChanged("LoadState.SOURCE_PRELOADED")
    }

    /**
     * This method loads the source and sets the [sourceType].
     * For example if the source load is unsupported it would be automatically notified.
     *
     * This method can be overwritten to change/set the source beforehand.
     */
    open fun loadSource() {
        val source = loadSettings.source
        // With no source this returns before IS_READY and the validation keys; only SOURCE_INFO
        // from the task follows, and sourceInfoRequested stays true.
        if (source == null) {
            sourceType = SourceType.BROKEN
            return
        }
        source.let {
            val imageSource = ImageSource.create(source)
            if (imageSource.isSupportedImage) {
                setImageSource(imageSource)
                sourceType = SourceType.IMAGE
            }
            // In VESDK mode this is null even for a supported image, so a file that also yields
            // video format info ends up as VIDEO, otherwise it stays IMAGE and is reported
            // unsupported.
            if (getImageSource() == null) {
                val videoSource = VideoSource.create(source)
                if (videoSource.fetchFormatInfo() != null) {
                    setVideoSource(videoSource)
                    sourceType = SourceType.VIDEO
                } else {
                    this.videoSource = null
                }
            }
            // Cleared so a later requestSourceInfo can run a new analysis.
            sourceInfoRequested = false
            // No probe matched, so the source is marked BROKEN; UNKNOWN is never left behind after
            // a successful probe run.
            if (sourceType == SourceType.UNKNOWN) {
                sourceType = SourceType.BROKEN
            }
            // IS_READY fires before the broken/unsupported keys, so listeners already see the
            // final sourceType.
            notifyKeyChanged("LoadState.IS_READY")
            validateSource()
        }
    }

    private fun validateSource() {
        // A broken source in PESDK or VESDK mode fires both this key and SOURCE_IS_UNSUPPORTED.
        if (sourceType == SourceType.BROKEN) {
            notifyKeyChanged("LoadState.SOURCE_IS_BROKEN")
        }
        if (isUnsupported) {
            notifyKeyChanged("LoadState.SOURCE_IS_UNSUPPORTED")
        }
    }

    protected fun setImageSource(imageSource: ImageSource?) {
        this.imageSource = imageSource
    }

    fun setSourceType(sourceType: SourceType) {
        this.sourceType = sourceType
    }

    fun setVideoSource(videoSource: VideoSource?) {
        this.videoSource = videoSource
    }

    /**
     * Inner class so run can call the owning state's loadSource and notifyKeyChanged; SOURCE_INFO
     * fires after loadSource returns, including the no-source case.
     */
    inner class SourceInfoTask(name: String) : ThreadUtils.NamedTask(name) {
        override fun run() {
            loadSource()
            notifyKeyChanged("LoadState.SOURCE_INFO")
        }

    }

    /**
     * Descriptions of supported source types of the [LoadState].
     *
     * @see [ly.img.android.pesdk.backend.model.state.LoadState.getSourceType]
     */
    enum class SourceType {
        /** Undefined type if you call [isSourceKnown] before [LoadState] analyze the source,
         * this is set until [LoadState] is finished */
        UNKNOWN,
        /** If the source is not found, not accessible or unsupported as image or video this
         * value will be set. */
        BROKEN,
        /** If the source is supported image check [ImageSource.isSupportedImage]
         * for more values information */
        IMAGE,
        /** If the source is supported video. */
        VIDEO,
        /** If the source is supported motion photo. */
        MOTION_PHOTO
    }
}
