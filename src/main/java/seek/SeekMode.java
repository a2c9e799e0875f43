package seek;

/**
 * What the frame options slider edits: nothing, the frame width or its opacity. Each mode names
 * the option item type that opens it and the slider range it uses.
 */
public enum SeekMode {
    NONE(-1, 0f, 1f),
    /** Frame thickness as a share of the shorter side of the crop (FrameSettings.frameScale). */
    WIDTH(3, 0f, 0.5f),
    /** Frame opacity (FrameSettings.frameOpacity). */
    OPACITY(4, 0f, 1f);

    /** The option item type (PanelItem id) that opens this mode. */
    public final int itemType;
    public final float minValue;
    public final float maxValue;

    SeekMode(int itemType, float minValue, float maxValue) {
        this.itemType = itemType;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
