package resources;

/**
 * Styleable resource ids, each one an R field.
 */
public final class StyleableRes {
    private StyleableRes() {
    }

    public static final int[] HorizontalListView = R.styleable.HorizontalListView;
    public static final int HorizontalListView_animated = R.styleable.HorizontalListView_animated;
}
