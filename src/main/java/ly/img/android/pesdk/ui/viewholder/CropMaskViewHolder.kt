/*
 * Binds a CropItem to a crop mask list entry: the label comes from the item's display name, looked
 * up in the aspect ratio assets, and the mask preview is shown. A thumbnail bitmap is built off
 * the UI thread in createAsyncData. Clicks on the content holder go to onClick, which reports the
 * selection and the click to the adapter. setSelectedState mirrors the selection onto the content
 * holder.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import ly.img.android.pesdk.utils.ColorUtils

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.CropItem
import ly.img.android.pesdk.ui.panels.item.CropMaskItem
import ly.img.android.pesdk.ui.view.CropMaskView

import app.audio.AspectRatio

import cropui.CropViewIds

@Keep
open class CropMaskViewHolder @Keep constructor(
  v: View
) : ItemAdapter.ItemViewHolder<CropItem, Bitmap>(v),
  View.OnClickListener {

  private var currentItemData: CropItem? = null
  /**
   * Looked up as non-null, so the layout must contain this view; clicks on it reach onClick.
   */
  val contentHolder: View = v.findViewById<View>(CropViewIds.CONTENT_HOLDER).apply {
    setOnClickListener(this@CropMaskViewHolder)
  }
  private val textView: TextView? = v.findViewById(CropViewIds.LABEL)
  private val maskImage: CropMaskView? = v.findViewById(CropViewIds.PREVIEW_IMAGE)

  private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java)
  private val cropAspectAssets = assetConfig.getAssetMap(AspectRatio::class.java)

  override fun bindData(rawItem: CropItem) {
    currentItemData = rawItem
    // A CropItem that is not a CropMaskItem leaves the label text null.
    val item = rawItem as? CropMaskItem

    textView?.text = item?.getDisplayName(cropAspectAssets)

    // The mask preview is shown for every bound item; nothing else about it is set here.
    maskImage?.run {
      visibility = View.VISIBLE
    }
  }

  override fun createAsyncData(item: CropItem?): Bitmap? {
    // Thumbnail edge is 64 scaled by uiDensity and rounded; a null item gives no bitmap.
    return item?.getThumbnailBitmap(ColorUtils.roundToInt(64 * uiDensity))
  }

  override fun onClick(v: View) {
    // Selection is dispatched before the item click.
    dispatchSelection()
    dispatchOnItemClick()
  }

  override fun setSelectedState(isSelected: Boolean) {
    contentHolder.isSelected = isSelected
  }
}
