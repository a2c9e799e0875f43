package texttool;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class FontResources {
    private FontResources() {
    }

    public static final int textPanel = R.layout.imgly_panel_text;
    public static final int fontOptionPanel = R.layout.imgly_panel_text_font;
}
