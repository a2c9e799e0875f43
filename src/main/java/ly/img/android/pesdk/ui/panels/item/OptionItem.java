/*
 * PanelItem for a numbered editor option whose title and thumbnail are looked up from the option
 * id in two static tables. The id-only constructor runs both lookups, so it needs an id that both
 * tables know; either lookup throws a RuntimeException for any other id. Only ids 10 to 13 are
 * selectable, every instance claims a static thumbnail, and the parcel layout is PanelItem's
 * unchanged.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import resources.ResourceIds;
import resources.StickerToolIds;
import shared.ColorResIds;
import shared.DrawableIds;
import shared.LayoutIds;

public class OptionItem extends PanelItem {

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    public OptionItem(int optionId) {
        // Example: new OptionItem(3) gets option_title_3 and option_icon_3. new OptionItem(8)
        // finds a title but no thumbnail case, so it throws.
        super(
                optionId,
                getOptionTitleResId(optionId),
                ImageSource.create(getOptionThumbnailResId(optionId))
        );
    }

    protected OptionItem(Parcel in) {
        super(in);
    }

    /**
     * Maps an id to a drawable resource, with 1 and 2 sharing one icon. Ids 0, 8, 9, 15, negatives
     * and anything above 16 fall to the default and throw.
     */
    public static int getOptionThumbnailResId(int optionId) {
        switch (optionId) {
            case 1:
            case 2:
                return DrawableIds.option_icon_1;
            case 3:
                return DrawableIds.option_icon_3;
            case 4:
                return DrawableIds.option_icon_4;
            case 5:
                return DrawableIds.option_icon_5;
            case 6:
                return DrawableIds.option_icon_6;
            case 7:
                return DrawableIds.option_icon_7;
            case 10:
                return ResourceIds.option_icon_10;
            case 11:
                return ResourceIds.option_icon_11;
            case 12:
                return ResourceIds.option_icon_12;
            case 13:
                return DrawableIds.option_icon_13;
            case 14:
                return DrawableIds.option_icon_14;
            case 16:
                return DrawableIds.option_icon_16;
            default:
                throw new RuntimeException("Option not supported");
        }
    }

    /**
     * Maps an id to a title string resource. It knows 0 to 14 and 16, ids 1 and 2 share a title,
     * and the exception message carries the rejected id.
     */
    public static int getOptionTitleResId(int optionId) {
        switch (optionId) {
            case 0:
                return StickerToolIds.pesdk_option_tool_addSticker;
            case 1:
            case 2:
                return StickerToolIds.option_title_1;
            case 3:
                return StickerToolIds.option_title_3;
            case 4:
                return StickerToolIds.option_title_4;
            case 5:
                return StickerToolIds.option_title_5;
            case 6:
                return StickerToolIds.option_title_6;
            case 7:
                return StickerToolIds.option_title_7;
            case 8:
                return ColorResIds.option_title_8;
            case 9:
                return ColorResIds.option_title_9;
            case 10:
                return StickerToolIds.option_title_10;
            case 11:
                return StickerToolIds.option_title_11;
            case 12:
                return StickerToolIds.option_title_12;
            case 13:
                return StickerToolIds.option_title_13;
            case 14:
                return StickerToolIds.option_title_14;
            case 16:
                return StickerToolIds.option_title_16;
            default:
                throw new RuntimeException("Option not supported id:" + optionId);
        }
    }

    @Override
    public int getLayout() {
        return LayoutIds.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        // Switches on the optionId held by PanelItem; any id other than 10, 11, 12 or 13 falls
        // through to false.
        switch (optionId) {
            case 12:
            case 10:
            case 11:
            case 13:
                return true;
        }

        return false;
    }

    @Override
    public boolean hasStaticThumbnail() {
        // IndexedThumbnailItem overrides this to false, since its bitmap follows its index.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
