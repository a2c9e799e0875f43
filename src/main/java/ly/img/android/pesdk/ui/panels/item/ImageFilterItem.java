/*
 * Describes a selectable image filter entry built from an id and a name, given either as a
 * resource or as text. It picks between two layouts by flavour string: the folder-subitem layout
 * for one exact flavour and the normal filter layout otherwise. The parcel carries only IdItem
 * state.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import filterassets.FilterLayoutResources;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

/**
 * The item class that contains image filter.
 */
public class ImageFilterItem extends IdItem {
  public static final Creator<ImageFilterItem> CREATOR = new Creator<ImageFilterItem>() {
    @Override
    public ImageFilterItem createFromParcel(Parcel in) {
      return new ImageFilterItem(
          in);
    }

    @Override
    public ImageFilterItem[] newArray(int size) {
      return new ImageFilterItem[ size ];
    }
  };

  protected ImageFilterItem(Parcel in) {
    super( in );
  }

  /**
   * Instantiates a new image filter item.
   *
   * @param id                         The unique string identifier, that generates the featured
   *                                   objects.
   * @param translatableDefaultNameRes The name of this item.
   */
  public ImageFilterItem(String id, int translatableDefaultNameRes) {
    super( id, translatableDefaultNameRes );
  }

  public ImageFilterItem(String id, String name) {
    super( id, name );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int getLayout() {
    return FilterLayoutResources.filterItemLayout;
  }

  @Override
  public int getLayout(String s) {
    // Needs a non-null s because equals is called on it; any flavour other than this exact string
    // gets the normal layout.
    return s.equals( "FLAVOR_OPTION_LIST_FOLDER_SUBITEM" ) ?
        FilterLayoutResources.filterFolderSubitemLayout :
        FilterLayoutResources.filterItemLayout;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
    // Used for both layouts, so it must bind either one.
    return ImageFilterViewHolder.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
  }

}
