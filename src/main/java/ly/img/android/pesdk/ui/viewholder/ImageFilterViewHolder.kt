/*
 * Binds an ImageFilterItem to a filter list entry with a name, a live filter preview and an
 * intensity value label. bindData resolves the item against the filter assets to set the preview
 * and to decide whether the value may show. setSelectedState shows the value only for a selected
 * value filter. onValueChanged writes the intensity as a whole percentage. Clicks on the content
 * holder dispatch selection, then the item click.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import filterui.FilterToolIds
import filterui.FilterViewIds

import app.context.AppContextHolder

import filters.FilterAsset

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.FilterPreviewView
import ly.img.android.pesdk.ui.panels.item.ImageFilterItem

@Keep
open class ImageFilterViewHolder @Keep constructor(v: View) :
  ItemAdapter.ItemViewHolder<ImageFilterItem, Void>(v),
  View.OnClickListener {

  /**
   * Looked up as non-null, so the layout must contain it; its click listener is set in init.
   */
  protected val contentHolder: View = v.findViewById(FilterViewIds.CONTENT_HOLDER)
  protected val labelTextView: TextView? = v.findViewById(FilterViewIds.LABEL)
  protected val valueTextView: TextView? = v.findViewById(FilterViewIds.VALUE)
  protected val filterPreviewView: FilterPreviewView? = v.findViewById(FilterViewIds.FILTER_PREVIEW)
  private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java)

  /**
   * Written by bindData and read by setSelectedState, so bind must run before selection state is
   * applied.
   */
  private var showValue = false

  init {
    contentHolder.setOnClickListener(this)
  }

  override fun bindData(data: ImageFilterItem) {
    labelTextView?.text = data.name

    val filter = data.resolve(assetConfig.getAssetMap(FilterAsset::class.java))
    // An unresolved filter leaves the preview with whatever filter it showed before.
    if (filter != null) {
      filterPreviewView?.setFilter(filter)
      filterPreviewView?.requestUpdate()
    }
    // Only value filters show the intensity label when selected.
    showValue = (data.resolve(assetConfig.getAssetMap(FilterAsset::class.java)) is FilterAsset.ValueFilter)
  }

  override fun onClick(v: View) {
    dispatchSelection()
    dispatchOnItemClick()
  }

  fun onValueChanged(filterSettings: FilterSettings) {
    if (valueTextView != null) {
      // Intensity is scaled to a percentage and rounded, e.g. 0.756 gives 75.6, shown as 76.
      valueTextView.text = AppContextHolder.getAppResources().getString(
        FilterToolIds.VALUE_FORMAT,
        Math.round(filterSettings.getIntensity() * 100)
      )
    }
  }

  override fun setSelectedState(isSelected: Boolean) {
    // INVISIBLE keeps the label's space, so the entry does not change size on selection.
    valueTextView?.visibility = if (isSelected && showValue) View.VISIBLE else View.INVISIBLE
    contentHolder.isSelected = isSelected
  }
}
