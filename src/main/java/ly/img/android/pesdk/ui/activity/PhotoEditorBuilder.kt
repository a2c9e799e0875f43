/*
 * Targets PhotoEditorActivity unless another activity class is given, and adds a startActivity
 * overload that passes an empty permission array to internalStartActivity. No permissions are
 * listed, so the editor launches without asking for any, and the result returns to the caller's
 * onActivityResult under the given requestCode.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

open class PhotoEditorBuilder @JvmOverloads constructor(activity: Activity,
                                                        activityClazz: Class<out Activity> = PHOTO_EDITOR_ACTIVITY) : EditorBuilder(activity, activityClazz) {

  /** Keeps the builder's own type, so a host chains straight on to [startActivity]. */
  override fun setSettingsList(settingsList: SettingsList): PhotoEditorBuilder =
      apply { super.setSettingsList(settingsList) }

  open fun startActivity(context: Activity, requestCode: Int) {
    internalStartActivity(ActivityBuilder.ActivityDelegator(context), requestCode, arrayOf())
  }

  companion object PhotoEditorBuilderCompanion {
    @JvmField
    val PHOTO_EDITOR_ACTIVITY: Class<out Activity> = PhotoEditorActivity::class.java
  }
}
