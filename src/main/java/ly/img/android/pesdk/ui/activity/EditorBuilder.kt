/*
 * Adds a chainable setter that stores a SettingsList in the launch intent through putSettingsList
 * and returns the same builder.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

@Suppress("MemberVisibilityCanPrivate")
open class EditorBuilder(activity: Activity,
                         activityClass: Class<out Activity>) : ActivityBuilder(activity, activityClass) {

  open fun setSettingsList(settingsList: SettingsList): EditorBuilder =
      apply { putSettingsList(settingsList) }

  companion object EditorBuilderCompanion {
    private val EDITOR_ACTIVITY: Class<out Activity> = EditorActivity::class.java
  }
}
