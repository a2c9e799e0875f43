/*
 * Holds the overlay panel's configuration as parcelable Settings: an id-keyed list of overlay
 * items, empty until setOverlays fills it, and a list of blend modes seeded by the public
 * constructor. Both lists are written after the base state, overlays first, and the parcel
 * constructor reads them back in that same order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import overlay.OverlayToolIds;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.BlendModeItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;

import app.datasource.DataSourceIdItemList;

import playback.PlaybackMode;

public class UiConfigOverlay extends Settings<UiConfigOverlay.DirtyFlag> {

    enum DirtyFlag {
        CONFIG_DIRTY
    }

    private DataSourceIdItemList<OverlayItem> overlays = new DataSourceIdItemList<>();
    private DataSourceIdItemList<BlendModeItem> blendModes = new DataSourceIdItemList<>();

    public UiConfigOverlay() {
        super(DirtyFlag.class);

        // Nine blend entries, each pairing an overlay tool id with the PlaybackMode constant of
        // the same name; the list keeps insertion order, starting with NORMAL.
        blendModes.add(new BlendModeItem(OverlayToolIds.normal, PlaybackMode.NORMAL));
        blendModes.add(new BlendModeItem(OverlayToolIds.multiply, PlaybackMode.MULTIPLY));
        blendModes.add(new BlendModeItem(OverlayToolIds.overlay, PlaybackMode.OVERLAY));
        blendModes.add(new BlendModeItem(OverlayToolIds.screen, PlaybackMode.SCREEN));
        blendModes.add(new BlendModeItem(OverlayToolIds.lighten, PlaybackMode.LIGHTEN));
        blendModes.add(new BlendModeItem(OverlayToolIds.softLight, PlaybackMode.SOFT_LIGHT));
        blendModes.add(new BlendModeItem(OverlayToolIds.hardLight, PlaybackMode.HARD_LIGHT));
        blendModes.add(new BlendModeItem(OverlayToolIds.darken, PlaybackMode.DARKEN));
        blendModes.add(new BlendModeItem(OverlayToolIds.colorBurn, PlaybackMode.COLOR_BURN));
    }

    protected UiConfigOverlay(Parcel in) {
        super(in);
        // Overlays must be read before blend modes to match writeToParcel; swapping the order on
        // only one side would put each list into the other field.
        overlays = DataSourceIdItemList.readFromParcel(in, OverlayItem.class.getClassLoader());
        blendModes = DataSourceIdItemList.readFromParcel(in, BlendModeItem.class.getClassLoader());
    }

    /**
     * Returns false for every instance, so this configuration opts out of revert.
     */
    @Override
    public boolean isRevertAllowed() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DataSourceIdItemList<BlendModeItem> getBlendModes() {
        return blendModes;
    }

    public DataSourceIdItemList<OverlayItem> getOverlays() {
        return overlays;
    }

    /**
     * Passes the items to setAll on the existing overlays list, so a reference taken earlier from
     * getOverlays stays the same object.
     */
    public void setOverlays(List<OverlayItem> overlays) {
        this.overlays.setAll(overlays);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeList(overlays);
        parcel.writeList(blendModes);
    }

    public static final Parcelable.Creator<UiConfigOverlay> CREATOR = new Parcelable.Creator<UiConfigOverlay>() {
        @Override
        public UiConfigOverlay createFromParcel(Parcel in) {
            return new UiConfigOverlay(in);
        }

        @Override
        public UiConfigOverlay[] newArray(int size) {
            return new UiConfigOverlay[size];
        }
    };
}
