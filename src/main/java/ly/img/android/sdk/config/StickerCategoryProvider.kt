/*
 * Passes apiKey, rating and language to the GiphySettings model, but only when the given item's id
 * is "imgly_sticker_category_giphy".
 */
package ly.img.android.sdk.config

import java.util.Locale
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.IdItem as a_2

class StickerCategoryProvider {
  var apiKey: String? = null

  var language: String? = null

  var rating: String? = null

  fun applyOn(settingsList: SettingsList, idItem: a_2?) {
    // A NoClassDefFoundError during the check yields null, which the condition below treats as
    // false, so nothing is applied.
    val isGiphyIdItem: Boolean? = try {
      idItem?.id == "imgly_sticker_category_giphy"
    } catch (ncdf: NoClassDefFoundError) {
      // ignore
      null
    }
    if (isGiphyIdItem ?: false) {
      settingsList.getSettingsModel(GiphySettings::class.java).run {
        `Y0`(this@StickerCategoryProvider.apiKey)
        `a1`(this@StickerCategoryProvider.rating)
        // A null language falls back to the default locale's language code, for example "en".
        `Z0`(this@StickerCategoryProvider.language ?: Locale.getDefault().language)
      }
    }
  }
}
