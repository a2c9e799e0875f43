/*
 * Copies five view ids from the library's R class into static fields of one final class, which its
 * private constructor keeps from being instantiated.
 */
package obvilix;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class Ids {
    private Ids() {
    }

    public static final int color_list = R.id.color_list;
    public static final int layout_spacer = R.id.layout_spacer;
    public static final int quick_option_list = R.id.quick_option_list;
    public static final int text_container = R.id.text_container;
    public static final int text_input = R.id.text_input;
}
