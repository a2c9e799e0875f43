package resources;

/**
 * Layout ids of the editor screen.
 */
public final class LayoutIds {
    public static final int editorLayout = R.layout.imgly_editor_activity;
}
