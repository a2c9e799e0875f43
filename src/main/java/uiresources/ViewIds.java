/*
 * Holds seven view ids, each field named exactly like its R.id entry, so a view id renamed in a
 * layout has to be renamed here as well.
 */
package uiresources;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int cancelButton = R.id.cancelButton;
    public static final int confirmButton = R.id.confirmButton;
    public static final int dismissArea = R.id.dismissArea;
    public static final int horizontalList = R.id.horizontalList;
    public static final int message = R.id.message;
    public static final int recyclerView = R.id.recyclerView;
    public static final int title = R.id.title;
}
