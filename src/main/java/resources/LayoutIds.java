package resources;

/**
 * Layout resource ids, each one an R field.
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int editorLayout = R.layout.imgly_activity_editor;
    public static final int panel_tool_audio_options = R.layout.panel_tool_audio_options;
    public static final int tab_bar = R.layout.tab_bar;
    public static final int colorPicker = R.layout.imgly_color_picker;
}
