package composition;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int compositionToolPanel = R.layout.composition_tool_panel;
    public static final int compositionTrimToolPanel = R.layout.composition_trim_tool_panel;
}
