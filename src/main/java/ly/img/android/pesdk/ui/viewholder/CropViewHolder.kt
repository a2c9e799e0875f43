/*
 * Binds a CropItem to an aspect ratio list entry, showing either a static thumbnail icon or a
 * CropAspectView drawn for the item's ratio. Toggle items are first reduced to their current
 * choice. createAsyncData builds a bitmap only for items without a static thumbnail, and the
 * second bindData puts it on the icon view. onClick uses the remembered item so that clicking an
 * already selected toggle item flips it before selection is dispatched.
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
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView

import app.audio.AspectRatio

import cropui.CropViewIds

@Keep
open class CropViewHolder @Keep constructor(v: View) :
  ItemAdapter.ItemViewHolder<CropItem, Bitmap>(v),
  View.OnClickListener {

  /**
   * Kept from bindData so onClick can check whether the bound item is a toggle.
   */
  private var currentItemData: CropItem? = null
  val contentHolder: View = v.findViewById<View>(CropViewIds.CONTENT_HOLDER).apply {
    setOnClickListener(this@CropViewHolder)
  }
  private val textView: TextView? = v.findViewById(CropViewIds.LABEL)
  private val iconView: ImageSourceView? = v.findViewById(CropViewIds.ICON)
  private val aspectImage: CropAspectView? = v.findViewById(CropViewIds.PREVIEW_IMAGE)

  private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java)
  private val cropAspectAssets = assetConfig.getAssetMap(AspectRatio::class.java)

  override fun bindData(rawItem: CropItem) {
    currentItemData = rawItem
    // A ToggleAspectItem shows its currently chosen item; any other item shows itself.
    val item = (rawItem as? ToggleAspectItem)?.getCurrentItem() ?: rawItem

    textView?.text = item.getDisplayName(cropAspectAssets)
    if (item.hasStaticThumbnail()) {
      iconView?.visibility = View.VISIBLE
      iconView?.setImageSource(item.thumbnailSource)
      // INVISIBLE rather than GONE, so the entry keeps its layout size.
      aspectImage?.visibility = View.INVISIBLE
    } else {
      iconView?.visibility = View.INVISIBLE
      aspectImage?.run {
        // If the item resolves to no asset, the default ratio is drawn.
        val aspect = item.resolve(cropAspectAssets) ?: AspectRatio.DEFAULT
        // Free crop has no fixed ratio, so no preview is drawn.
        if (aspect.isFreeCrop()) {
          visibility = View.INVISIBLE
        } else {
          // If getAspect returns 1.5, the view is given 1.5f.
          val aspectValue = aspect.getAspect().toFloat()
          this.aspect = aspectValue
          visibility = View.VISIBLE
        }
      }
    }
  }

  override fun bindData(
    item: CropItem,
    bitmap: Bitmap
  ) {
    // Receives the bitmap from createAsyncData.
    iconView?.setImageBitmap(bitmap)
  }

  override fun createAsyncData(item: CropItem): Bitmap? {
    return when {
      !item.hasStaticThumbnail() -> {
        // For example, a uiDensity of 2.5 gives 64 * 2.5 = 160 pixels.
        item.getThumbnailBitmap(ColorUtils.roundToInt(64 * uiDensity))
      }
      else -> null
    }
  }

  override fun onClick(v: View) {
    // The first click only selects; a click on an already selected toggle item flips its choice
    // and asks for a redraw.
    if (contentHolder.isSelected && currentItemData is ToggleAspectItem) {
      (currentItemData as ToggleAspectItem).toggle()
      dispatchInvalidate()
    }

    dispatchSelection()
    dispatchOnItemClick()
  }

  override fun setSelectedState(isSelected: Boolean) {
    contentHolder.isSelected = isSelected
  }
}
