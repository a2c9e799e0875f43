/*
 * Matches panel items whose id is 16; UiConfigSticker's H removes them.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.ui.panels.item.PanelItem

internal object StickerTypeFilter:((PanelItem)->Boolean) { override fun invoke(p1: PanelItem): Boolean = p1.id == 16 }
