/*
 * Holds eight view ids as static int fields for looking up views by id.
 */
package resources;

/**
 * View resource ids, each one an R field.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int alphaView = R.id.alphaView;
    /**
     * The two audio option ids keep their resource names as they are, unlike the camel case fields
     * around them.
     */
    public static final int config_audio_opt_title_id = R.id.config_audio_opt_title_id;
    public static final int config_audio_opt_toolslist_action_id = R.id.config_audio_opt_toolslist_action_id;
    public static final int hueView = R.id.hueView;
    public static final int rootView = R.id.rootView;
    public static final int seek_slider_audio_volume = R.id.seek_slider_audio_volume;
    public static final int selectView = R.id.selectView;
    public static final int tabList = R.id.tabList;
}
