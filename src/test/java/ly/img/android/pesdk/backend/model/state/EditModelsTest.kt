/*
 * Exercises three edit models: the background-removal toggle and the event it fires to a listener,
 * the clamping of watermark size and inset, and the audio overlay's mix volume as it reacts to
 * muting in the trim settings. A test registry is added to StateHandler.registryClassNames before
 * each test and removed after it, so a registered RemovalWatcher is served by RemovalCalls. The
 * synchronous call for REMOVE_BACKGROUND counts every dispatch.
 */
package ly.img.android.pesdk.backend.model.state

import core.EditorMode
import editor.CallbackRegistry
import editor.StateAccessor
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EditModelsTest {

    /**
     * The listener object whose counter the synchronous callback raises.
     */
    class RemovalWatcher {
        var calls = 0
    }

    /**
     * The callback table for RemovalWatcher. Only REMOVE_BACKGROUND has a synchronous call; the
     * main-thread and worker-thread tables are empty, and the init call does nothing.
     */
    object RemovalCalls : CallbackRegistry {
        override val synchronyCalls: MutableMap<String, CallbackRegistry.ThreadCall?> = hashMapOf(
            BackgroundRemovalSettings.REMOVE_BACKGROUND to object : CallbackRegistry.ThreadCall {
                override fun call(stateAccessor: StateAccessor, event: Any, syncViews: Boolean) {
                    (event as RemovalWatcher).calls++
                }
            }
        )
        override val mainThreadCalls: MutableMap<String, CallbackRegistry.ThreadCall?> = hashMapOf()
        override val workerThreadCalls: MutableMap<String, CallbackRegistry.ThreadCall?> = hashMapOf()
        override val initCall = object : CallbackRegistry.ThreadCall {
            override fun call(stateAccessor: StateAccessor, event: Any, syncViews: Boolean) {}
        }
    }

    /**
     * Named in registryClassNames so the handler can find the factories map from listener class to
     * callbacks. JvmField makes the map a static field of the class instead of a companion getter.
     */
    class TestRegistry {
        companion object {
            @JvmField
            val factories = HashMap<Class<*>, CallbackRegistry>(mapOf(RemovalWatcher::class.java to RemovalCalls))
        }
    }

    @Before
    fun addRegistry() {
        StateHandler.registryClassNames += TestRegistry::class.java.name
    }

    @After
    fun removeRegistry() {
        // Removing the name again keeps this registry out of other test classes that share the
        // static list.
        StateHandler.registryClassNames -= TestRegistry::class.java.name
    }

    private fun handler(mode: EditorMode) = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(mode))

    @Test
    fun backgroundRemovalToggleFlipsAndFiresItsEvent() {
        val handler = handler(EditorMode.PESDK)
        val watcher = RemovalWatcher()
        handler.registerListener(watcher)
        val settings = handler[BackgroundRemovalSettings::class]
        settings.toggleRemoveBackground()
        assertEquals(true, settings.removeBackground)
        settings.toggleRemoveBackground()
        assertEquals(false, settings.removeBackground)
        // Two toggles give two dispatches, and both were counted before the counter was read,
        // because the call is synchronous.
        assertEquals(2, watcher.calls)
    }

    @Test
    fun watermarkInsetAndSizeAreClamped() {
        val watermark = WatermarkSettings()
        watermark.setSize(1.5f)
        watermark.setInset(0.8f)
        // 1.5 is clamped to 1 and 0.8 to 0.5, so the inset range is narrower than the size range.
        assertEquals(1f, watermark.getSize())
        assertEquals(0.5f, watermark.getInset())
        watermark.setSize(-1f)
        watermark.setInset(-0.1f)
        assertEquals(0f, watermark.getSize())
        assertEquals(0f, watermark.getInset())
    }

    @Test
    fun overlayAloneIsHeardWhileTheVideoIsMuted() {
        val handler = handler(EditorMode.VESDK)
        val overlay = handler[AudioOverlaySettings::class]
        overlay.setVolume(-3f)
        // A negative volume reads back as -1 while the video is audible. After the trim settings
        // mute the video, the mix volume becomes 1.
        assertEquals(-1f, overlay.getMixVolume())
        handler[TrimSettings::class].setMuted(true)
        assertEquals(1f, overlay.getMixVolume())
    }
}
