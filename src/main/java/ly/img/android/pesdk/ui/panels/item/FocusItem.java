package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import shared.LayoutIds;

/**
 * Entry of the focus mode list. Its id is the focus mode's number, in the order of
 * FocusSettings.FocusMode: 0 none, 1 radial, 2 mirrored, 3 linear, 4 gaussian; the title follows
 * the mode.
 */
public class FocusItem extends PanelItem {

    public static final Creator<FocusItem> CREATOR = new Creator<FocusItem>() {
        public FocusItem createFromParcel(Parcel source) {
            return new FocusItem(source);
        }

        public FocusItem[] newArray(int size) {
            return new FocusItem[size];
        }
    };

    private static final int[] TITLES = {
        R.string.pesdk_focus_button_none,
        R.string.pesdk_focus_button_radial,
        R.string.pesdk_focus_button_mirrored,
        R.string.pesdk_focus_button_linear,
        R.string.pesdk_focus_button_gaussian,
    };

    /**
     * @param focusMode the focus mode number, 0..4.
     * @throws IllegalArgumentException for another number.
     */
    public FocusItem(int focusMode) {
        super(focusMode, titleOf(focusMode), ImageSource.create(R.drawable.imgly_icon_tool_focus));
    }

    protected FocusItem(Parcel in) {
        super(in);
    }

    private static int titleOf(int focusMode) {
        if (focusMode < 0 || focusMode >= TITLES.length) {
            throw new IllegalArgumentException("No focus mode " + focusMode);
        }
        return TITLES[focusMode];
    }

    /** The focus mode number of this entry (see the class comment). */
    public int getFocusMode() {
        return optionId;
    }

    @Override
    public int getLayout() {
        return LayoutIds.imgly_list_item_option;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
