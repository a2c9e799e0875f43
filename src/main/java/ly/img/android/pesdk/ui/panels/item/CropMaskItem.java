/*
 * Renders a crop ratio entry with the mask layout and CropMaskViewHolder instead of the CropItem
 * ones, and otherwise behaves as a CropItem. Its only constructor reads a Parcel, so instances
 * come from CREATOR or from the protected constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import cropassets.CropLayoutResources;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;

/**
 * The item class that contains crop ratio item with mask selection.
 */
public class CropMaskItem extends CropItem {
  public static final Creator<CropMaskItem> CREATOR = new Creator<CropMaskItem>() {
    @Override
    public CropMaskItem createFromParcel(Parcel in) {
      return new CropMaskItem(
          in);
    }

    @Override
    public CropMaskItem[] newArray(int size) {
      return new CropMaskItem[ size ];
    }
  };

  protected CropMaskItem(Parcel in) {
    super( in );
  }

  @Override
  public int getLayout() {
    // Replaces CropItem's layout; the view holder below must fit this layout.
    return CropLayoutResources.cropMaskItemLayout;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
    return CropMaskViewHolder.class;
  }
}
