package ly.img.android.pesdk.ui.activity

/**
 * The photo editor screen that [PhotoEditorBuilder] starts: the [EditorActivity] for a
 * SettingsList in photo mode. Declared in the library's manifest.
 */
open class PhotoEditorActivity : EditorActivity()
