package base;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int optionList = R.id.optionList;
}
