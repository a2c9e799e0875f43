package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.ui.panels.item.PanelItem as y_2

/**
 * Matches items whose id is 16; H() removes them from optionList outside VESDK mode.
 */
internal object StickerTypeFilter:((y_2)->Boolean) { override fun invoke(p1: y_2): Boolean = p1.id == 16 }
