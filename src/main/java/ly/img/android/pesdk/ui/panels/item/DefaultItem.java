/*
 * Builds a plain non-selectable list entry from an id, a name resource and an image, drawn with
 * the default layout and DefaultViewHolder. It adds no fields, so the parcel carries only IdItem
 * state and the Parcel constructor simply defers to IdItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import uiassets.LayoutIds;

/**
 * The default item class that contains a description.
 */
public class DefaultItem extends IdItem {
  public static final Creator<DefaultItem> CREATOR = new Creator<DefaultItem>() {
    @Override
    public DefaultItem createFromParcel(Parcel in) {
      // Restores through the protected constructor, which reads only what IdItem wrote.
      return new DefaultItem( in );
    }

    @Override
    public DefaultItem[] newArray( int size ) {
      return new DefaultItem[ size ];
    }
  };

  protected DefaultItem(Parcel in) {
    super( in );
  }

  public DefaultItem( String id, int nameResId, ImageSource imageSource ) {
    super( id, nameResId, imageSource  );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean isSelectable() {
    // Unlike the other IdItem entries here, this one never becomes the selection.
    return false;
  }

  @Override
  public int getLayout() {
    return LayoutIds.defaultItemLayout;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
    return DefaultViewHolder.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
  }
}
