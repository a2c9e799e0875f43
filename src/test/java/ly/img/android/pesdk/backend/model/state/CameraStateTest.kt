/*
 * Checks the camera's default HDR, flash and facing values, and that values set on one CameraState
 * appear in the CameraState of a newly built settings list.
 */
package ly.img.android.pesdk.backend.model.state

import camera.CameraFacing
import camera.FlashMode
import core.EditorMode
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraStateTest {
    /**
     * Each call builds a new SettingsList, so only state shared beyond one list can carry values
     * from one call to the next.
     */
    private fun freshCameraState() = SettingsList(EditorMode.PESDK).getSettingsModel(CameraState::class.java)

    @Test
    fun theCameraChoicesOutliveTheScreenThatMadeThem() {
        val first = freshCameraState()
        assertFalse(first.isHdrMode)
        assertEquals(FlashMode.AUTO, first.flashMode)
        assertEquals(CameraFacing.BACK, first.cameraFacing)

        first.isHdrMode = true
        first.flashMode = FlashMode.OFF
        first.cameraFacing = CameraFacing.FRONT

        // This second list is built as a restarted screen would build it; the assertions expect
        // the values set on the first one.
        val restarted = freshCameraState()
        assertTrue(restarted.isHdrMode)
        assertEquals(FlashMode.OFF, restarted.flashMode)
        assertEquals(CameraFacing.FRONT, restarted.cameraFacing)
    }
}
