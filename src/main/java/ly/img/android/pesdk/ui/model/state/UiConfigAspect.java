/*
 * Configures the crop aspect panel as parcelable Settings: an id-keyed list of crop entries and a
 * setting for when the aspect tool is shown. The public constructor seeds a reset entry, a free
 * crop, a square crop and three toggle entries, each pairing two crop items whose ids swap the
 * sides of a ratio, such as 16_9 and 9_16. Parcelling writes the base state, the list and then the
 * visibility as its ordinal, and the parcel constructor reads them back in that order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.CropItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;

import app.datasource.DataSourceIdItemList;

import crop.CropIconPaths;
import crop.CropResources;

public class UiConfigAspect extends Settings<UiConfigAspect.DirtyFlag> {

    public enum ToolVisibility {
        SHOW_TOOL_NEVER,
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        SHOW_TOOL_ALWAYS
    }

    enum DirtyFlag {
        CONFIG_DIRTY
    }

    private DataSourceIdItemList<CropItem> aspects = new DataSourceIdItemList<>();

    /**
     * Starts at SHOW_TOOL_WHEN_CROP_UNMATCHED, ordinal 1.
     */
    @NonNull
    private ToolVisibility toolVisibility = ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED;

    public UiConfigAspect() {
        super(DirtyFlag.class);

        aspects.add(new CropResetItem());
        aspects.add(new CropItem("imgly_crop_free", CropResources.cropFree, ImageSource.create(CropIconPaths.cropFree)));
        aspects.add(new CropItem("imgly_crop_1_1", CropResources.crop1To1));
        aspects.add(new ToggleAspectItem(new CropItem("imgly_crop_16_9"), new CropItem("imgly_crop_9_16")));
        aspects.add(new ToggleAspectItem(new CropItem("imgly_crop_4_3"), new CropItem("imgly_crop_3_4")));
        aspects.add(new ToggleAspectItem(new CropItem("imgly_crop_3_2"), new CropItem("imgly_crop_2_3")));

    }

    protected UiConfigAspect(Parcel in) {
        super(in);
        aspects = DataSourceIdItemList.readFromParcel(in, CropItem.class.getClassLoader());
        // The int is an ordinal from writeToParcel, for example 1 for
        // SHOW_TOOL_WHEN_CROP_UNMATCHED; reordering the enum constants changes what stored
        // ordinals mean, and a value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        int i = in.readInt();
        toolVisibility = ToolVisibility.values()[i];
    }

    @Override
    public boolean isRevertAllowed() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DataSourceIdItemList<CropItem> getAspects() {
        return aspects;
    }

    @NonNull
    public ToolVisibility getToolVisibility() {
        return toolVisibility;
    }

    public void setToolVisibility(@NonNull ToolVisibility toolVisibility) {
        this.toolVisibility = toolVisibility;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeList(aspects);
        // Stored as an ordinal so the parcel constructor can index values() with it, which makes
        // the enum's constant order part of the parcel format.
        parcel.writeInt(toolVisibility.ordinal());
    }

    public static final Parcelable.Creator<UiConfigAspect> CREATOR = new Parcelable.Creator<UiConfigAspect>() {
        @Override
        public UiConfigAspect createFromParcel(Parcel in) {
            return new UiConfigAspect(in);
        }

        @Override
        public UiConfigAspect[] newArray(int size) {
            return new UiConfigAspect[size];
        }
    };

}
