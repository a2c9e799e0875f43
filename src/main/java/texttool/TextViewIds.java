/*
 * Gathers five view ids as constants, used to look up the text tool's panel views.
 */
package texttool;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class TextViewIds {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private TextViewIds() {
    }

    public static final int expandView = R.id.expandView;
    public static final int panel = R.id.panel;
    public static final int panelContainer = R.id.panelContainer;
    public static final int textInput = R.id.textInput;
    public static final int verticalList = R.id.verticalList;
}
