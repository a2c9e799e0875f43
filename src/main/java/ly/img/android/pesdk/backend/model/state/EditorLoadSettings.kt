/*
 * Holds the load settings for an editor session; they are never undoable and are restored from a
 * Parcel through CREATOR. Clones come from the superclass clone.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import sdk.ImageProgram
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class EditorLoadSettings : ImglySettings {
  /**
   * Both model lookups are lazy, so getStateModel runs only on first access and not during
   * construction or unparceling.
   */
  private val loadSettingsModel by lazy { getStateModel(LoadSettings::class.java) }
  private val loadStateModel by lazy { getStateModel(LoadState::class.java) }

  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)

  override fun isUndoable() = false

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()

  override fun describeContents() = 0

  companion object {
    @JvmField
    var maxSize = 64

    private val defaultSource = ImageSource.create(ImageProgram.defaultImage)

    @JvmField
    val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
      // Rebuilds an instance through the protected Parcel constructor, which hands the parcel to
      // the superclass.
      override fun createFromParcel(source: Parcel) = EditorLoadSettings(source)

      override fun newArray(size: Int) = arrayOfNulls<EditorLoadSettings>(size)
    }
  }
}
