/*
 * Keeps the editor's chosen filter and its intensity as settings properties that announce a change
 * key on each write. When a state handler is attached, it re-announces the filter so listeners
 * pick up the value already held. CREATOR rebuilds the settings from a parcel, and intensity is
 * always clamped to the range 0 to 1.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import core.Feature
import filters.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils

open class FilterSettings : ImglySettings {
  /**
   * Starts as FilterAsset.NONE, and writes announce "FilterSettings.FILTER".
   */
  private var filterValue: FilterAsset by ImglySettings.SettingPropertyImpl(
    FilterAsset.NONE,
    FilterAsset::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf("FilterSettings.FILTER"),
    null,
    null,
    null,
    null,
    null
  )

  /**
   * Starts at full strength 1, and writes announce "FilterSettings.INTENSITY".
   */
  private var filterIntensityValue: Float by ImglySettings.SettingPropertyImpl(
    1f,
    Float::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf("FilterSettings.INTENSITY"),
    null,
    null,
    null,
    null,
    null
  )

  constructor() : super() {}
  protected constructor(`in`: Parcel) : super(`in`) {}

  override fun onAttachStateHandler(stateHandler: StateHandler) {
    super.onAttachStateHandler(stateHandler)
    // Runs after the base class has received the handler.
    updateFilter()
  }

  /**
   * Announces the filter held now (set before the handler was attached, or read from a parcel), so the
   * preview takes it up.
   */
  private fun updateFilter() {
    notifyKeyChanged("FilterSettings.FILTER")
  }

  fun getFilter(): FilterAsset =
    filterValue

  fun setFilter(filterId: FilterAsset) {
    this.filterValue = filterId
  }

  fun getIntensity(): Float =
    filterIntensityValue

  fun setIntensity(intensity: Float) {
    // Out-of-range input is pinned, so 1.4 is stored as 1 and -0.2 as 0.
    this.filterIntensityValue = MathUtils.clamp(intensity, 0f, 1f)
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any =
    super.clone()

  /**
   * The tool is reported as present only when the FILTER feature flag is set.
   */
  final override fun hasTool(): Boolean =
    hasFlag(Feature.FILTER)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FilterSettings> =
      object : Parcelable.Creator<FilterSettings> {
        override fun createFromParcel(source: Parcel): FilterSettings =
          FilterSettings(source)

        override fun newArray(size: Int): kotlin.Array<FilterSettings?> =
          arrayOfNulls(size)
      }
  }
}
