package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.ContextWrapper
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import core.EditorMode
import editor.VideoSegment
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import state.events.StateHandlerProvider

/**
 * A video-mode editor state for panel tests: videos registered with Robolectric's media shadows,
 * a StateHandler over a VESDK SettingsList and a context that leads views to it.
 */
class VideoPanelTesting {
    val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.VESDK))
    val context: ContextWrapper = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    val composition get() = handler[VideoCompositionSettings::class]

    /** A 1280x720 video of [seconds] at 30 fps, known to MediaMetadataRetriever. */
    fun video(name: String, seconds: Int): VideoSource {
        val uri = Uri.parse("file:///videos/$name.mp4")
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, (seconds * 1000L).toString())
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, (seconds * 30L).toString())
        return VideoSource.create(uri)
    }

    /** Opens the editor on [video]: the loaded source and the first part of the composition. */
    fun open(video: VideoSource) {
        handler[LoadSettings::class].source = video.sourceAsUri
        composition.addVideoPart(VideoSegment(video))
    }

    /** The tool container: panels attached one after the other stack in it, as in the editor. */
    private val container by lazy { FrameLayout(context) }

    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Attaches a panel as the tool container would (the container shown in a window, so its
     * views meet the state), laid out [width] pixels wide.
     */
    fun attach(panel: AbstractToolPanel, width: Int = 1032): View {
        if (container.parent == null) {
            activity.setContentView(container)
            idle()
        }
        val view = panel.attach(context, container)
        container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        container.layout(0, 0, width, container.measuredHeight)
        idle()
        return view
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A finger put down at [fromX], moved to [toX] and lifted (in the middle of the view's height). */
    fun drag(view: View, fromX: Float, toX: Float) {
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        fun event(action: Int, x: Float) = MotionEvent.obtain(time, time, action, x, y, 0).also {
            view.dispatchTouchEvent(it)
            it.recycle()
        }
        event(MotionEvent.ACTION_DOWN, fromX)
        event(MotionEvent.ACTION_MOVE, (fromX + toX) / 2f)
        event(MotionEvent.ACTION_MOVE, toX)
        event(MotionEvent.ACTION_UP, toX)
        idle()
    }
}
