/*
 * Names R drawable ids for editor icons (actions, tools and options); each constant copies its R
 * field's value when the class is loaded, and R here resolves within package common.
 */
package common;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    /**
     * Action icons: background removal, the mute toggle and play/pause.
     */
    public static final int imgly_icon_bgremoval = R.drawable.imgly_icon_bgremoval;
    public static final int imgly_icon_mute_unmute = R.drawable.imgly_icon_mute_unmute;
    public static final int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
    public static final int imgly_icon_redo = R.drawable.imgly_icon_redo;
    public static final int imgly_icon_undo = R.drawable.imgly_icon_undo;
    /**
     * Tool icons, kept in alphabetical order of their resource names.
     */
    public static final int imgly_icon_tool_adjustment = R.drawable.imgly_icon_tool_adjustment;
    public static final int imgly_icon_tool_audio = R.drawable.imgly_icon_tool_audio;
    public static final int imgly_icon_tool_brush = R.drawable.imgly_icon_tool_brush;
    public static final int imgly_icon_tool_composition = R.drawable.imgly_icon_tool_composition;
    public static final int imgly_icon_tool_filter = R.drawable.imgly_icon_tool_filter;
    public static final int imgly_icon_tool_focus = R.drawable.imgly_icon_tool_focus;
    public static final int imgly_icon_tool_frame = R.drawable.imgly_icon_tool_frame;
    public static final int imgly_icon_tool_overlay = R.drawable.imgly_icon_tool_overlay;
    public static final int imgly_icon_tool_sticker = R.drawable.imgly_icon_tool_sticker;
    public static final int imgly_icon_tool_text = R.drawable.imgly_icon_tool_text;
    public static final int imgly_icon_tool_text_design = R.drawable.imgly_icon_tool_text_design;
    public static final int imgly_icon_tool_transform = R.drawable.imgly_icon_tool_transform;
    public static final int imgly_icon_tool_trim = R.drawable.imgly_icon_tool_trim;
    /**
     * Option icons named only by index; their names carry no tool name, so the drawables
     * themselves show what they depict.
     */
    public static final int option0Icon = R.drawable.option0_icon;
    public static final int option1Icon = R.drawable.option1_icon;
    /**
     * The constant's name does not match its drawable, pesdk_ic_adjust_reset; search for uses by
     * the constant name, since the resource name does not reveal it.
     */
    public static final int tool14Icon = R.drawable.pesdk_ic_adjust_reset;
}
