/*
 * Registers real callback tables for LoadState and VideoState through a test registry, then checks
 * two reactions. Once EditorShowState is marked ready, the source is analysed without an explicit
 * loadSource call. Pausing the editor stops video playback. The registry name is added to
 * StateHandler.registryClassNames before each test and removed after it.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import core.EditorMode
import editor.CallbackRegistry
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StateRegistriesTest {

    /** The model entries of app.registry.BackendStateRegistry, which waits on rendering classes. */
    class ModelRegistry {
        companion object {
            @JvmField
            val factories = HashMap<Class<*>, CallbackRegistry>(mapOf(
                LoadState::class.java to LoadStateCalls(),
                VideoState::class.java to VideoStateCalls()
            ))
        }
    }

    @Before
    fun addRegistry() {
        StateHandler.registryClassNames += ModelRegistry::class.java.name
    }

    @After
    fun removeRegistry() {
        StateHandler.registryClassNames -= ModelRegistry::class.java.name
    }

    @Test
    fun theSourceIsAnalysedOnceTheEditorIsReady() {
        val context = RuntimeEnvironment.getApplication()
        val file = File.createTempFile("image", ".png", context.cacheDir)
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val list = SettingsList(EditorMode.PESDK)
        list.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(file)
        val handler = StateHandler(context, list)
        val loadState = handler[LoadState::class]
        // Nothing has been analysed before the editor is marked ready.
        assertFalse(loadState.isSourceKnown)

        handler[EditorShowState::class].markReady()
        // The analysis finishes on another thread, so the test polls every 10 ms for up to 5 s.
        // After the deadline the assertion still runs, and it fails with whatever type is known
        // then.
        val deadline = System.currentTimeMillis() + 5000
        while (!loadState.isSourceKnown && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(LoadState.SourceType.IMAGE, loadState.getSourceType())
    }

    @Test
    fun playbackStopsWhenTheEditorPauses() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.VESDK))
        val videoState = handler[VideoState::class]
        videoState.play()
        handler[EditorShowState::class].pause()
        // The assertion runs right after pause, without idling the main looper.
        assertFalse(videoState.isPlaying)
    }
}
