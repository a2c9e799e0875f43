/*
 * Describes a selectable crop aspect-ratio entry in the item list, drawn with the crop layout and
 * view holder. When no name is set, getDisplayName resolves an AspectRatio through the given
 * callback and stores a "width : height" label as the name, so the lookup happens only once. The
 * parcel carries only IdItem state.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import app.audio.AspectRatio;
import callbacks.Callback;
import cropassets.CropLayoutResources;
import cropassets.CropResources;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;

/**
 * The item class that contains crop ratio item.
 */
public class CropItem extends IdItem {
  public static final Creator<CropItem> CREATOR = new Creator<CropItem>() {
    @Override
    public CropItem createFromParcel(Parcel in) {
      return new CropItem(
          in);
    }

    @Override
    public CropItem[] newArray(int size) {
      return new CropItem[ size ];
    }
  };

  protected CropItem(Parcel in) {
    super( in );
  }

  public CropItem(String id) {
    super( id );
  }

  public CropItem(String id, String name) {
    super( id, name );
  }

  public CropItem(String id, int nameResId) {
    super( id, nameResId );
  }

  public CropItem(String id, int nameResId, ImageSource icon) {
    super( id, nameResId, icon );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  public String getDisplayName(Callback<AspectRatio> aspectRatioCallback){
    // Only unnamed items derive a label; a set name is never overwritten.
    if( getName() == null ){
      final AspectRatio aspectRatio = resolve( aspectRatioCallback );
      if(aspectRatio!=null) {
        // A 16 by 9 ratio gives the name "16 : 9", which later calls return directly.
        setName( aspectRatio.getWidth() + " : " + aspectRatio.getHeight() );
      }
    }
    // Stays null when the callback yields no ratio, and the next call tries again.
    return super.getName();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
  }

  private CropItem(){
    // The fixed id "imgly_crop_free" pairs with the free-crop label.
    super( "imgly_crop_free", CropResources.cropFreeLabel );
  }

  @Override
  public int getLayout() {
    return CropLayoutResources.cropItemLayout;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
    return CropViewHolder.class;
  }
}
