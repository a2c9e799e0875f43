/*
 * Copies configured overlays and blend modes into the editor's UiConfigOverlay settings. applyOn
 * first collects the overlays that OverlayPack bundles. It then replaces the settings' blend modes
 * when blendModes is set. When items is set, an item whose identifier matches a bundled overlay
 * reuses that overlay and overrides its name and thumbnail. Any other item registers a new
 * OverlayAsset in the asset config and gets a fresh overlay entry. When items is null, all bundled
 * overlays are used. A NoClassDefFoundError silently stops the remaining steps.
 */
package ly.img.android.sdk.config

import app.audio.OverlayAsset
import app.datasource.DataSourceIdItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.panels.item.BlendModeItem as g_2
import ly.img.android.pesdk.ui.panels.item.OverlayItem as z_2
import overlays.OverlayPack
import resources.OverlayToolIds

class OverlayClass {
  var items: Array<OverlayItem>? = null
  var blendModes: Array<BlendMode>? = null

  fun applyOn(settingsList: SettingsList) {
    try {
      // This list starts empty. If OverlayPack is not on the classpath it stays empty, so every
      // configured item goes through the new-asset branch.
      val availableOverlays = DataSourceIdItemList<z_2>().apply {
        try {
          addAll(OverlayPack.getOverlayPack())
        } catch (t: NoClassDefFoundError) {
          // Overlay plugin was not add on classpath
        }
      }
      val config = settingsList.getAssetConfig()
      val overlaySettings = settingsList.getSettingsModel(UiConfigOverlay::class.java)
      blendModes?.let {
        overlaySettings.blendModes.run {
          // Clearing first makes the configured array replace the existing blend modes rather than
          // extend them, so an empty array leaves no blend modes.
          clear()
          it.forEach { blendMode ->
            add(
              when (blendMode) {
                BlendMode.COLORBURN -> g_2(OverlayToolIds.blendModeColorBurn, blendMode.native)
                BlendMode.DARKEN -> g_2(OverlayToolIds.blendModeDarken, blendMode.native)
                BlendMode.HARDLIGHT -> g_2(OverlayToolIds.blendModeHardLight, blendMode.native)
                BlendMode.LIGHTEN -> g_2(OverlayToolIds.blendModeLighten, blendMode.native)
                BlendMode.MULTIPLY -> g_2(OverlayToolIds.blendModeMultiply, blendMode.native)
                BlendMode.NORMAL -> g_2(OverlayToolIds.blendModeNormal, blendMode.native)
                BlendMode.OVERLAY -> g_2(OverlayToolIds.blendModeOverlay, blendMode.native)
                BlendMode.SCREEN -> g_2(OverlayToolIds.blendModeScreen, blendMode.native)
                BlendMode.SOFTLIGHT -> g_2(OverlayToolIds.blendModeSoftLight, blendMode.native)
              }
            )
          }
        }
      }
      items?.let {
        overlaySettings.overlays.run {
          clear()
          it.forEach { overlayItem ->
            this.add(
              availableOverlays.findById(overlayItem.identifier)?.also { availableOverlayItem ->
                overlayItem.name?.let { name -> availableOverlayItem.name = name }
                overlayItem.thumbnailURI?.uri?.let { uri ->
                  availableOverlayItem.thumbnailSource =
                    ImageSource.create(uri)
                }
              } ?: {
                // This branch runs only when no bundled overlay matches. A null identifier throws
                // RuntimeException, and overlayURI must be set, since thumbnailURI falls back to
                // it.
                val identifier =
                  overlayItem.identifier
                    ?: throw RuntimeException("Overlay identifier have to be non null")
                config.addAsset(true,
                  OverlayAsset(
                    identifier,
                    ImageSource.create(overlayItem.overlayURI!!.uri),
                    overlayItem.defaultBlendMode.native,
                    1f
                  )
                )
                z_2(
                  identifier,
                  overlayItem.name,
                  ImageSource.create(overlayItem.thumbnailURI!!.uri)
                )
              }.invoke()
            )
          }
        }
      } ?: run {
        overlaySettings.setOverlays(availableOverlays)
      }
    } catch (t: NoClassDefFoundError) {
      // Overlay plugin was not add on classpath
    }
  }
}
