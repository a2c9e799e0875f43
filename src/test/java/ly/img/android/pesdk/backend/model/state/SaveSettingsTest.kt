/*
 * Covers SaveSettings. filenameFormatter replaces a <pattern> with the current date in that
 * pattern. When no save settings are set, the editor mode picks the photo or video subclass, and
 * the handler returns one instance for either type. The output-target calls replace each other's
 * type, name and URI.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import constant.OutputType
import core.EditorMode
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SaveSettingsTest {

    @Test
    fun outputNamePatternsAreFilledWithTheDate() {
        // The year is computed here the same way, so the expected strings do not depend on the day
        // the test runs.
        val year = SimpleDateFormat("yyyy", Locale.US).format(Date())
        assertEquals("img_$year.jpg", SaveSettings.filenameFormatter("img_<yyyy>.jpg"))
        // Only a closed <...> pair is replaced; the lone < before b stays as written.
        assertEquals("a<b$year", SaveSettings.filenameFormatter("a<b<yyyy>"))
        assertEquals("plain", SaveSettings.filenameFormatter("plain"))
    }

    @Test
    fun withoutSaveSettingsFromTheHostTheEditorModeChoosesThem() {
        assertTrue(SettingsList(EditorMode.PESDK).getSettingsModel(SaveSettings::class.java) is PhotoEditorSaveSettings)
        assertTrue(SettingsList(EditorMode.VESDK).getSettingsModel(SaveSettings::class.java) is VideoEditorSaveSettings)
        val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.PESDK))
        val save = handler.getStateModel(SaveSettings::class.java)
        assertTrue(save is PhotoEditorSaveSettings)
        // Whether asked for the base class or the subclass, the handler returns the same object.
        assertSame(save, handler.getStateModel(PhotoEditorSaveSettings::class.java))
    }

    @Test
    fun outputTargetsReplaceEachOther() {
        val video = SettingsList(EditorMode.VESDK).getSettingsModel(PhotoEditorSaveSettings::class.java)
        video.configureOutput("Movies", null)
        assertEquals(OutputType.GALLERY_URI, video.outputType)
        // With a null name, the video list's defaults give a vid_ name that still holds its date
        // pattern.
        assertTrue(video.outputName!!.matches(Regex("vid_<[^>]+>")))

        val photo = SettingsList(EditorMode.PESDK).getSettingsModel(PhotoEditorSaveSettings::class.java)
        photo.useUserOutput(Uri.parse("file:///out.jpg"))
        assertEquals(OutputType.USER_URI, photo.outputType)
        photo.configureOutput("Pictures", "x")
        assertEquals("x", photo.outputName)
        // configureOutput drops the user URI that was set before it.
        assertNull(photo.outputUri)
        photo.useTempOutput()
        assertEquals(OutputType.TEMP, photo.outputType)
    }
}
