package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.List;

import app.datasource.DataSourceIdItemList;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;
import uiassets.LayoutIds;

/**
 * The class (with icon) that contains {@link IdItem}'s.
 */
public class FolderItem<T extends IdItem> extends IdItem {
  /**
   * Uses the raw type because a static creator cannot carry the type parameter T.
   */
  public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
    @Override
    public FolderItem createFromParcel(Parcel in) {
      return new FolderItem<>( in );
    }

    @Override
    public FolderItem[] newArray(int size) {
      return new FolderItem[ size ];
    }
  };

  /**
   * The expanded state is not written to the parcel, so a restored folder starts collapsed.
   */
  private boolean expanded = false;
  private DataSourceIdItemList<T> items;

  /**
   * Instantiates a new folder item.
   *  @param id          The unique string identifier, that generates the featured
   *                    objects.
   * @param nameResId   The resId for the item name label.
   * @param imageSource The image source of a static thumbnail.
   */
  public FolderItem(String id, int nameResId, ImageSource imageSource, List<T> itemList) {
    super( id, nameResId, imageSource );
    // Wraps the given list in a DataSourceIdItemList, the type that the parcel constructor
    // restores.
    this.items = new DataSourceIdItemList<>(itemList);
  }

  /**
   * Instantiates a new folder item.
   *  @param id          The unique string identifier, that generates the featured
   *                    objects.
   * @param name        The name of this item.
   * @param imageSource The image source of a static thumbnail.
   */
  public FolderItem(String id, String name, ImageSource imageSource, List<T> itemList) {
    super( id, name, imageSource );
    items = new DataSourceIdItemList<>(itemList);
  }

  protected FolderItem(Parcel in) {
    super( in );
    // The list follows the superclass data in the parcel and is read with IdItem's class loader.
    items = DataSourceIdItemList.readFromParcel( in, IdItem.class.getClassLoader() );
  }

  /**
   * Matches by id only, so an item with the same id but other fields still counts as contained.
   * Unlike size, this does not treat a null list as empty.
   */
  public boolean containsItem( IdItem filter ){
    return getItems().findById( filter.getId() ) != null;
  }

  public int size(){
    if(items == null){
      return 0;
    }
    return items.size();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public DataSourceIdItemList<T> getItems() {
    return items;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpanded( boolean expanded ){
    this.expanded = expanded;
  }

  @Override
  public int getLayout() {
    return LayoutIds.folderLayout;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
    return FolderViewHolder.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
    dest.writeList( items );
  }
}
