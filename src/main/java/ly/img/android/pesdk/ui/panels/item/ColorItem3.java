/*
 * Shows a selectable colour swatch with an optional aspect ratio, backed by a ColorOption whose
 * own int value, not the Color2 state, supplies the colour. The item keeps a direct reference to
 * the ColorOption it handed to ColorItem2, so setColorValue changes the colour that getColor,
 * equals, hashCode and the thumbnail all read. The parcel carries the ColorItem2 state, then
 * aspectX and aspectY.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.audio.Color2;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import uiassets.LayoutIds;

/**
 * An item that holds a {@link Color2} value.
 */
public class ColorItem3 extends ColorItem2 {
  public static final Parcelable.Creator<ColorItem3> CREATOR = new Parcelable.Creator<ColorItem3>() {
    @Override
    public ColorItem3 createFromParcel(Parcel in) {
      return new ColorItem3(
          in);
    }

    @Override
    public ColorItem3[] newArray(int size) {
      return new ColorItem3[ size ];
    }
  };
  /**
   * -1 means unset; hasAspect needs both values positive.
   */
  private float aspectX = -1f;
  private float aspectY = -1f;

  private ColorOption colorOption;

  /**
   * Instantiates a new color item.
   *
   * @param label The resId for the item name label.
   */
  public ColorItem3(int label){
    // A new item starts with colour 0 until setColorValue replaces it.
    super( label, new
        ColorOption( 0
    ) );
    // The cast holds because the super class was just given a ColorOption.
    colorOption = (ColorOption) super.getColor();
  }

  protected ColorItem3(Parcel in) {
    super( in );
    aspectX = in.readFloat();
    aspectY = in.readFloat();
    // Assumes ColorItem2 restored a ColorOption from the parcel; another Color2 type would fail
    // this cast.
    colorOption = (ColorOption) super.getColor();
  }

  @Override
  public Color2 getColor() {
    return colorOption;
  }

  public float getAspectX() {
    return aspectX;
  }

  public float getAspectY() {
    return aspectY;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean hasAspect(){
    // With aspectX 16 and aspectY -1 this is false, so one axis alone never counts.
    return aspectX > 0 && aspectY > 0;
  }

  @Override
  public boolean equals(Object o) {
    // Compares only the colour; two items with different aspects but equal ColorOptions are equal.
    return o instanceof ColorItem3 && colorOption.equals( ((ColorItem3) o).colorOption );
  }

  public void setColorValue(int color){
    // Mutates the option that equals and hashCode read, so an item must not change colour while
    // stored in a hash-based collection.
    this.colorOption.setValue( color );
  }

  public void setAspectX(float aspectX) {
    this.aspectX = aspectX;
  }

  @Override
  public int getLayout() {
    return LayoutIds.colorItemLayout;
  }

  @Override
  public Bitmap getThumbnailBitmap() {
    // The type argument is ignored by the override below, so 1 is arbitrary.
    return getThumbnailBitmap( 1 );
  }

  @Override
  public Bitmap getThumbnailBitmap( int type ) {
    int color = colorOption.getRgba();
    // createBitmap needs at least width times height entries; a 1x1 bitmap reads only the first.
    int[] colors = new int[]{ color, color };
    return Bitmap
        .createBitmap( colors, 1, 1, Bitmap.Config.ARGB_8888 );
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
    return ColorViewHolder.class;
  }

  public void setAspectY(float aspectY) {
    this.aspectY = aspectY;
  }

  @Override
  public boolean hasStaticThumbnail() {
    return false;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
    dest.writeFloat( aspectX );
    dest.writeFloat( aspectY );
  }

  @Override
  public int hashCode() {
    // Matches equals by hashing the same ColorOption.
    return colorOption.hashCode();
  }

  /**
   * getRgba reports the value field: the initial colour until setValue replaces it. The value
   * travels in the parcel after the Color2 state.
   */
  public static class ColorOption extends Color2 {
    public static final Parcelable.Creator<ColorOption> CREATOR = new Parcelable.Creator<ColorOption>()
    {
      @Override
      public ColorOption createFromParcel(Parcel in) {
        return new ColorOption(
            in);
      }

      @Override
      public ColorOption[] newArray(int size) {
        return new ColorOption[ size ];
      }
    };
    private int value;

    /**
     * Instantiates a new color option.
     *
     * @param color The initial color.
     */
    protected ColorOption( int color ) {
      // The same colour seeds both the Color2 state and value; they diverge only after setValue.
      super( color);
      this.value = color;
    }

    protected ColorOption(Parcel in) {
      super( in );
      this.value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel( dest, flags );
      // Written after the Color2 state, matching the read order in the Parcel constructor.
      dest.writeInt( value );
    }

    @Override
    public int getRgba() {
      return this.value;
    }

    @Override
    public boolean equals(Object o) {
      if ( this == o ) {
        return true;
      }
      // Exact class match, so a ColorOption never equals a plain Color2 or a subclass.
      if ( o == null || getClass() != o.getClass() ) {
        return false;
      }
      if ( !super.equals( o ) ) {
        return false;
      }

      ColorOption that = (ColorOption) o;

      // Both the Color2 state and value must match for equality.
      return value == that.value;
    }

    public void setValue(int value) {
      this.value = value;
    }

  }
}
