package filterui;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class FilterViewIds {
    private FilterViewIds() {
    }

    public static final int CONTENT_HOLDER = R.id.contentHolder;
    public static final int LABEL = R.id.label;
    public static final int VALUE = R.id.value;
    public static final int FILTER_PREVIEW = R.id.filterPreview;
}
