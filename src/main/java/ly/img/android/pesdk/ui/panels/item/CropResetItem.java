/*
 * Makes the crop reset button: a CropItem with the fixed id "imgly_crop_reset", the reset label
 * and the reset icon. Unlike CropItem it reports itself not selectable, and it adds no parcel
 * state of its own.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import cropassets.CropResources;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import uiassets.DrawableIds;

/**
 * The item class (with icon) that contains crop ratio reset button.
 */
public class CropResetItem extends CropItem {
  public static final Creator<CropResetItem> CREATOR = new Creator<CropResetItem>() {
    @Override
    public CropResetItem createFromParcel(Parcel in) {
      return new CropResetItem(
          in);
    }

    @Override
    public CropResetItem[] newArray(int size) {
      return new CropResetItem[ size ];
    }
  };

  /**
   * Instantiates a new crop reset item.
   */
  public CropResetItem() {
    super( "imgly_crop_reset", CropResources.cropResetLabel , ImageSource.create( DrawableIds.cropResetIcon ) );
  }

  protected CropResetItem(Parcel in) {
    super( in );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean isSelectable() {
    // Overrides CropItem's true, so the list does not treat the button as a chosen ratio.
    return false;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
  }
}
