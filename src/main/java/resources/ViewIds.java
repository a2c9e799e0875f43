package resources;

/**
 * View ids of the editor screen.
 */
public final class ViewIds {
    public static final int rootView = R.id.rootView;
}
