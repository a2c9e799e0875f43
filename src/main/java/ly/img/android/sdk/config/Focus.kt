package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.panels.item.FocusItem

class Focus {

  /**
   * Tool items.
   * Can be: none, linear, mirrored, radial, gaussian
   */
  var items: Array<FocusTool>? = null

  /**
   * Apply current config to SettingsList.
   *
   * @param settingsList target
   */
  fun applyOn(settingsList: SettingsList) {
    // Null items leave the current option list unchanged.
    try {
      items?.let { items ->
        settingsList.getSettingsModel(UiConfigFocus::class.java).optionList.also { dataSource ->
          dataSource.clear()

          var hasNoneTool = false
          // List order follows the config, not the numeric focus mode passed to FocusItem.
          items.forEach {
            // focus items are created from their numeric focus mode
            val focusItem = when (it) {
              FocusTool.NONE -> FocusItem(0).also { hasNoneTool = true }
              FocusTool.LINEAR -> FocusItem(3)
              FocusTool.MIRRORED -> FocusItem(2)
              FocusTool.RADIAL -> FocusItem(1)
              FocusTool.GAUSSIAN -> FocusItem(4)
            }

            dataSource.add(focusItem)
          }

          // A "none" item always exists. It is put first only when the config omitted it, and
          // otherwise it stays where the config placed it.
          if (!hasNoneTool) dataSource.add(0, FocusItem(0))
        }
      }
    } catch (ignore: NoClassDefFoundError) {
    }
  }
}
