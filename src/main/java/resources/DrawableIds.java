/*
 * Gives editor icon drawables names for code to use, several of them under two spellings that hold
 * the same id.
 */
package resources;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int backgroundColorIcon = R.drawable.imgly_icon_option_background_color;
    public static final int backgroundModeIcon = R.drawable.imgly_icon_option_background_mode;
    public static final int textColorIcon = R.drawable.imgly_icon_option_text_color;
    /**
     * iconPlayPauseOption and icon_play_pause_option are aliases of one drawable, as are the undo
     * and redo pairs below; either spelling works, but a change to the resource reaches both.
     */
    public static final int iconPlayPauseOption = R.drawable.imgly_icon_play_pause_option;
    public static final int icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
    public static final int iconUndo = R.drawable.imgly_icon_undo;
    public static final int icon_undo = R.drawable.imgly_icon_undo;
    public static final int iconRedo = R.drawable.imgly_icon_redo;
    public static final int icon_redo = R.drawable.imgly_icon_redo;
    /**
     * icon_delete and imgly_icon_delete, like icon_to_front and imgly_icon_to_front, also point at
     * one drawable each.
     */
    public static final int icon_delete = R.drawable.imgly_icon_delete;
    /**
     * The remaining icons each have a single name.
     */
    public static final int icon_option_transform_crop = R.drawable.imgly_icon_option_transform_crop;
    public static final int icon_remove_background = R.drawable.imgly_icon_remove_background;
    public static final int icon_to_front = R.drawable.imgly_icon_to_front;
    public static final int icon_tool_flip = R.drawable.imgly_icon_tool_flip;
    public static final int icon_tool_rotate = R.drawable.imgly_icon_tool_rotate;
    public static final int imgly_icon_add = R.drawable.imgly_icon_add;
    public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static final int imgly_icon_horizontal_flip = R.drawable.imgly_icon_horizontal_flip;
    public static final int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
}
