package compositionres;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class ClipItemNameIds {
    private ClipItemNameIds() {
    }

    public static final int a = R.string.clip_item_name_a;
}
