package common;

/**
 * View resource ids, each one an R field.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int keyboardAwareView = R.id.keyboardAwareView;
    public static final int horizontalList = R.id.horizontalList;
}
