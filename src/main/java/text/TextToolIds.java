package text;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class TextToolIds {
    private TextToolIds() {
    }

    public static final int pesdk_text_title_name = R.string.pesdk_text_title_name;
}
