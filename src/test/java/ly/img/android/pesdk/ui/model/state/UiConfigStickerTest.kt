/*
 * Checks how uploaded stickers are grouped in the sticker UI config held by a StateHandler. The
 * test sets a category list of an add entry and one existing category through X0, passes two
 * uploads to D0 in turn, and then reads the resulting list from V0.
 */
package ly.img.android.pesdk.ui.model.state

import android.net.Uri
import app.audio.StickerAsset
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.AddStickerItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiConfigStickerTest {

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    /**
     * A getter, so each access asks the handler for the model again instead of keeping it in a
     * field.
     */
    private val config get() = handler.getStateModel(UiConfigSticker::class.java)

    /**
     * Wraps a StickerAsset with a file URI into the item that c returns; the id names both the
     * asset and the file.
     */
    private fun uploaded(id: String) =
        ImageStickerItem.c(StickerAsset(id, ImageSource.create(Uri.parse("file:///pictures/$id.png"))))

    @Test
    fun uploadedStickersGoToOnePersonalCategoryAfterTheAddEntryWithTheNewestAsThumbnail() {
        val existing = ItemListItem("imgly_sticker_category_shapes", "Shapes", null, listOf(ImageStickerItem("a", "A", null)))
        config.X0(listOf(AddStickerItem(), existing))

        val first = uploaded("upload_1")
        val second = uploaded("upload_2")
        config.D0(first)
        config.D0(second)

        val categories = config.V0()
        // Three entries: the add entry, the personal category at index 1, and the existing
        // category pushed to index 2.
        assertEquals(3, categories.size)
        val personal = categories[1] as ItemListItem
        assertEquals("imgly_sticker_category_personal", personal.id)
        assertEquals(listOf("upload_1", "upload_2"), personal.items.map { it.id })
        // The later upload's thumbnail source stands for the whole category.
        assertSame(second.thumbnailSource, personal.thumbnailSource)
        assertSame(existing, categories[2])
    }
}
