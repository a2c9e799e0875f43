/*
 * Gathers twelve label string ids as int constants, so other code can refer to them by field name.
 */
package textassets;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class FilterResources {
    /**
     * The private constructor keeps the class from being instantiated; it only holds static ids.
     */
    private FilterResources() {
    }

    public static final int labelType0 = R.string.textLabelType0;
    public static final int labelType1 = R.string.textLabelType1;
    public static final int labelType2 = R.string.textLabelType2;
    public static final int labelType3 = R.string.textLabelType3;
    public static final int labelType4 = R.string.textLabelType4;
    public static final int labelType5 = R.string.textLabelType5;
    public static final int labelType6 = R.string.textLabelType6;
    public static final int labelType7 = R.string.textLabelType7;
    public static final int labelType8 = R.string.textLabelType8;
    public static final int labelType9 = R.string.textLabelType9;
    public static final int labelType10 = R.string.textLabelType10;
    /**
     * There are no constants for labelType11 or labelType12; the list jumps from 10 to 13.
     */
    public static final int labelType13 = R.string.textLabelType13;
}
