package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet

import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState

class TrimSlider @JvmOverloads constructor(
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

}
