package ly.img.android.pesdk.ui.activity

import app.audio.FrameAsset
import app.render.GlTexture
import frame.FrameViewIds
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.ui.activity.EditorTesting.accept
import ly.img.android.pesdk.ui.activity.EditorTesting.listShowing
import ly.img.android.pesdk.ui.activity.EditorTesting.menu
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.activity.EditorTesting.saveRecorded
import ly.img.android.pesdk.ui.activity.EditorTesting.settleGl
import ly.img.android.pesdk.ui.activity.EditorTesting.tap
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.FrameToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The frame tool from the editor's start: pick, width, opacity, replace and reset; the preview and the export draw the frame. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameToolTest {

    /** Whether a draw recorded by the GPU stand-in used the texture FrameLayer paints the frame into. */
    private fun FrameSettings.frameDrawn(): Boolean {
        // Kotlin keeps a delegated property in a field named after it with a $delegate suffix;
        // reflection reads that field from the layer of these settings.
        val setup = FrameLayer::class.java.getDeclaredField("frameTexture\$delegate").apply { isAccessible = true }.get(layer)
        // When the set-up value is not a GlTexture there is no handle to look for, and the frame
        // counts as not drawn.
        val texture = (setup as GlLayerBase.SetupInit<*>).requireValue() as? GlTexture ?: return false
        // True if any recorded draw uses the texture's handle.
        return ShadowGpu.draws().any { it.uses(texture.textureHandle) }
    }

    private fun PhotoEditorActivity.layers() = stateHandler.getStateModel(LayerListSettings::class.java).layerSettingsList

    @Test
    fun aSquareCropListsItsFramesTheOptionsSetWidthOpacityAndReplaceThePreviewAndExportDrawIt() {
        val editor = openEditor()
        // The square crop comes first because the frame list is filtered by the image's aspect.
        editor.openTool<TransformToolPanel>(UiConfigMainMenu.getTransformToolId())
        editor.tap(editor.stateHandler.getStateModel(UiConfigAspect::class.java).aspects.first { it.id == "imgly_crop_1_1" })
        editor.accept()

        // with no frame set, the frame tool opens its list of frames first
        editor.openTool<AbstractToolPanel>("imgly_tool_frame")
        // With no frame set, opening the tool shows the list of frames rather than the frame
        // options.
        assertTrue(editor.menu.currentPanel is FrameToolPanel)
        val config = editor.stateHandler.getStateModel(UiConfigFrame::class.java)
        val frame = { id: String -> config.frameList.first { it.id == id } }
        // The list on screen whose adapter holds the dark frame; its items must be exactly the
        // four ids below, in that order.
        val list = editor.listShowing(frame("imgly_frame_dark"))
        // the wide frame is for another aspect
        assertEquals(listOf("imgly_frame_none", "imgly_frame_dark", "imgly_frame_light", "imgly_frame_square"),
            (0 until list.itemCount).map { (list.getItem(it) as IdItem).id })

        val settings = editor.stateHandler.getStateModel(FrameSettings::class.java)
        // Lets earlier frames finish drawing before the records are cleared, so later draws come
        // only after the frame is picked.
        settleGl()
        ShadowGpu.clearRecords()
        editor.tap(frame("imgly_frame_dark"))
        assertEquals("imgly_frame_dark", settings.frameConfig.id)
        // 0.075 is the scale right after picking, before any width change.
        assertEquals(0.075f, settings.frameScale, 1e-6f)
        settleGl()
        assertTrue("the preview draws the frame", settings.frameDrawn())
        editor.accept()
        // Accepting in the list moves on to the frame options rather than back to the main menu.
        assertTrue(editor.menu.currentPanel is FrameOptionToolPanel)

        val slider = editor.findViewById<SeekSlider>(FrameViewIds.seekSlider)!!
        // Options 3 and 4 drive the same slider, which writes to whichever property was tapped
        // last: 0.2 goes to the scale, then 0.5 to the opacity.
        editor.tap(config.optionList.first { it.id == 3 }) // width
        slider.value = 0.2f
        assertEquals(0.2f, settings.frameScale, 1e-6f)
        editor.tap(config.optionList.first { it.id == 4 }) // opacity
        slider.value = 0.5f
        assertEquals(0.5f, settings.frameOpacity, 1e-6f)

        editor.tap(config.optionList.first { it.id == 5 }) // replace
        // Replace goes back to the list of frames.
        assertTrue(editor.menu.currentPanel is FrameToolPanel)
        editor.tap(frame("imgly_frame_light"))
        assertEquals("imgly_frame_light", settings.frameConfig.id)
        editor.accept()
        assertTrue(editor.menu.currentPanel is FrameOptionToolPanel)
        editor.accept()
        // The frame settings are the only layer, so no other tool added one.
        assertEquals(listOf(settings), editor.layers())
        // saveRecorded settles the GL thread and clears the records before saving, so the check
        // below sees only the export's draws.
        editor.saveRecorded()
        assertTrue("the export draws the frame", settings.frameDrawn())
    }

    @Test
    fun resetLeavesTheFrameOutOfTheLayerListAndTheExport() {
        val editor = openEditor()
        editor.openTool<AbstractToolPanel>("imgly_tool_frame")
        val config = editor.stateHandler.getStateModel(UiConfigFrame::class.java)
        val settings = editor.stateHandler.getStateModel(FrameSettings::class.java)
        editor.tap(config.frameList.first { it.id == "imgly_frame_dark" })
        // The GL thread must draw the picked frame before accept moves on to the frame options.
        settleGl()
        editor.accept()

        editor.tap(config.quickOptionsList.first { it.id == 0 }) // reset
        // Reset sets the frame to FrameAsset.NONE and the opacity back to 1.
        assertSame(FrameAsset.NONE, settings.frameConfig)
        assertEquals(1f, settings.frameOpacity, 0f)
        // With no frame, the settings are out of the layer list, which is empty because no other
        // tool added a layer.
        assertTrue(editor.layers().isEmpty())
        editor.accept()
        editor.saveRecorded()
        assertFalse("the export draws no frame", settings.frameDrawn())
    }
}
