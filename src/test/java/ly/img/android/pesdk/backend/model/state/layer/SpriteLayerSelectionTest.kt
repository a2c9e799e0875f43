/*
 * Adds a layer that, like the text and sticker layers, answers false to canBeSelected. Checks that
 * LayerListSettings still makes it the active layer and activates it, and that both are cleared
 * when the layer is removed.
 */
package ly.img.android.pesdk.backend.model.state.layer

import ly.img.android.pesdk.backend.layer.base.LayerActions
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpriteLayerSelectionTest {

    /** Answers canBeSelected() as the text and sticker layers do. */
    class SpriteLike : AbsLayerSettings() {
        /**
         * No layer object of its own is created; the shared EMPTY_LAYER is returned.
         */
        override fun createLayer(): LayerActions = EMPTY_LAYER
        override fun getLayerName() = "sprite"
        override fun canBeSelected() = false
    }

    @Test
    fun anAddedSpriteLayerIsTheActiveLayerUntilRemoved() {
        // A handler built without a settings list is enough for the layer list.
        val layers = StateHandler(RuntimeEnvironment.getApplication()).getStateModel(LayerListSettings::class.java)
        val sprite = SpriteLike()
        layers.addLayer(sprite)
        assertSame(sprite, layers.activeLayer)
        assertTrue(sprite.activated)

        // Per the assertions, clearLayer deactivates the layer and clears the active layer.
        layers.clearLayer(sprite)
        assertNull(layers.activeLayer)
        assertFalse(sprite.activated)
    }
}
