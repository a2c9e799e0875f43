/*
 * Tests SpriteDurationToolPanel's TrimSpriteSlider against a 10 s video whose active layer is a
 * text. Dragging the thumbs sets the layer's start and end, seeks are clamped into the trimmed
 * range, playback disables the controls, and each trim is an undo step. open() builds the whole
 * scene through VideoPanelTesting. The trim and videoState getters fetch the models from the
 * handler on every access. All times are in nanoseconds.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration

import android.graphics.Color
import android.graphics.Paint
import android.view.ViewGroup
import app.audio.Font
import app.audio.TextContent
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.VideoPanelTesting
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpriteDurationToolPanelTest {
    /**
     * One second in nanoseconds.
     */
    private val s = 1_000_000_000L
    private val editor = VideoPanelTesting()
    private val trim get() = editor.handler[TrimSettings::class]
    private val videoState get() = editor.handler[VideoState::class]

    /** A 10 s video in the editor, a text as the active layer and the sprite-duration panel open. */
    private fun open(trimStart: Long = 0L, trimEnd: Long = -1L): Pair<TextLayerSettings, TrimSpriteSlider> {
        editor.open(editor.video("ten", 10))
        trim.startTime = trimStart
        trim.endTime = trimEnd
        val text = editor.handler.f(TextLayerSettings::class.java, TextContent("Hi", Paint.Align.CENTER, Font.SYSTEM_FONT, Color.RED, 0))
        editor.handler[LayerListSettings::class].addLayer(text)
        val view = editor.attach(SpriteDurationToolPanel(editor.handler))
        // Returns the text layer and the slider found in the attached panel.
        return text to view.findViewById(R.id.spriteDurationView)
    }

    @Test
    fun draggingTheThumbsSetsTheActiveSpritesStartAndEndTime() {
        val (text, slider) = open()
        // The track runs from inset to width - inset, 16 density-scaled pixels from each edge.
        val inset = 16f * slider.uiDensity
        // Maps a time linearly onto the track. For example, with width 1000 and density 1, x(5 s)
        // = 16 + 968 * 0.5 = 500.
        fun x(time: Long) = inset + (slider.width - 2 * inset) * time / (10f * s)

        // First drag moves the start thumb from 0 to 2 s; the second moves the end thumb from 10 s
        // to 5 s.
        editor.drag(slider, x(0), x(2 * s))
        editor.drag(slider, x(10 * s), x(5 * s))

        // the start is kept one frame early, so the frame at 2 s already shows the sprite
        assertEquals((2 * s - s / 30).toDouble(), text.startTimeInNano.toDouble(), 2e7)
        // The tolerance 2e7 ns is 20 ms. s / 30 is 33,333,333 ns, so the expected start is about
        // 1.967 s.
        assertEquals(5 * s.toDouble(), text.getEndTimeInNano().toDouble(), 2e7)
        // after the end drag the preview shows the last frame of the sprite
        assertEquals(text.getEndTimeInNano() - 1, videoState.presentationTimeInNano)
    }

    @Test
    fun seeksOutsideTheTrimmedVideoLandInsideIt() {
        // Trims the video to 2 s to 5 s; the seeks below go to 9 s (after it) and 1 s (before it).
        val (_, slider) = open(trimStart = 2 * s, trimEnd = 5 * s)
        for (time in listOf(9 * s, 1 * s)) {
            // Both the returned time and the presentation time must lie in the inclusive range 2 s
            // to 5 s.
            val landed = slider.setCurrentTimeInNanoseconds(time)
            val shown = videoState.presentationTimeInNano
            assertTrue("seek to $time landed at $landed", landed in 2 * s..5 * s)
            assertTrue("seek to $time shows $shown", shown in 2 * s..5 * s)
        }
    }

    @Test
    fun playingLocksTheSliderAndPausingFreesIt() {
        val (_, slider) = open()
        videoState.play()
        // Idling lets the play state reach the slider before it is checked.
        editor.idle()
        assertFalse(slider.isControlsEnabled)
        videoState.pause()
        editor.idle()
        assertTrue(slider.isControlsEnabled)
    }

    /** A trim is a step of the tool's history: undo shows as available and takes it back, redo takes it again. */
    @Test
    fun undoAndRedoStepThroughTheTrimsOfTheSprite() {
        val (text, slider) = open()
        val inset = 16f * slider.uiDensity
        // Drags the start thumb from the track's left end to 20 %, about 2 s.
        editor.drag(slider, inset, inset + (slider.width - 2 * inset) * 0.2f)
        val trimmed = text.startTimeInNano
        val options = slider.rootView.findViewById<HorizontalListView>(R.id.quickOptionPanel)
        val adapter = options.adapter as ItemAdapter
        // Finds the child view at the adapter position whose PanelItem has this id. It uses that
        // position as the child index, so every item must be laid out starting at position 0.
        fun item(id: Int) = options.getChildAt((0 until adapter.itemCount).first { (adapter.getItem(it) as? PanelItem)?.id == id }) as ViewGroup

        // The first child of item 1 must be enabled once a trim exists.
        assertTrue(item(1).getChildAt(0).isEnabled)
        item(1).performClick()
        editor.idle()
        // Clicking item 1 takes the start back to 0; clicking item 2 afterwards restores the
        // trimmed value.
        assertEquals(0L, text.startTimeInNano)
        item(2).performClick()
        editor.idle()
        assertEquals(trimmed, text.startTimeInNano)
    }
}
