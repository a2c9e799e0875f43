package obvilix;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class ObviLixToolIds {
    private ObviLixToolIds() {
    }

    public static final int pesdk_obvilix_title_name = R.string.pesdk_obvilix_title_name;
}
