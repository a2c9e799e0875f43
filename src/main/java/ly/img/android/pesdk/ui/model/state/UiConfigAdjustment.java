/*
 * Holds the adjustment panel's configuration as parcelable Settings: a list of tool items and a
 * list of option items, both filled with fixed entries by the public constructor. The parcel
 * constructor and writeToParcel carry both lists after the base Settings state, in the same order,
 * and CREATOR builds instances from a parcel through that constructor. The getters return the
 * field objects themselves, so changes a caller makes to the lists change this configuration.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.ImageItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem2;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem;
import ly.img.android.pesdk.utils.ItemList;

import common.DrawableIds;
import adjustment.AdjustmentToolIds;
import adjustment.ToolIconPaths;

public class UiConfigAdjustment extends Settings<UiConfigAdjustment.DirtyFlag> {

    /**
     * Tool entries in insertion order; each holds a number, a tool id and an icon source.
     */
    private ItemList<ImageItem> tools = new ItemList<>();

    private ItemList<PanelItem> options = new ItemList<>();

    public UiConfigAdjustment() {
        super(DirtyFlag.class);

        // The first entry takes its icon from a drawable id and the rest from icon paths; the
        // order of these calls, not the numbers passed in, fixes each entry's position in the
        // list.
        tools.add(new ImageItem(14, AdjustmentToolIds.tool14, ImageSource.create(DrawableIds.tool14Icon)));
        tools.add(new ImageItem(7, AdjustmentToolIds.tool7, ImageSource.create(ToolIconPaths.tool7)));
        tools.add(new ImageItem(5, AdjustmentToolIds.tool5, ImageSource.create(ToolIconPaths.tool5)));
        tools.add(new ImageItem(6, AdjustmentToolIds.tool6, ImageSource.create(ToolIconPaths.tool6)));
        tools.add(new ImageItem(4, AdjustmentToolIds.tool4, ImageSource.create(ToolIconPaths.tool4)));
        tools.add(new ImageItem(11, AdjustmentToolIds.tool11, ImageSource.create(ToolIconPaths.tool11)));
        tools.add(new ImageItem(9, AdjustmentToolIds.tool9, ImageSource.create(ToolIconPaths.tool9)));
        tools.add(new ImageItem(10, AdjustmentToolIds.tool10, ImageSource.create(ToolIconPaths.tool10)));
        tools.add(new ImageItem(3, AdjustmentToolIds.tool3, ImageSource.create(ToolIconPaths.tool3)));
        tools.add(new ImageItem(12, AdjustmentToolIds.tool12, ImageSource.create(ToolIconPaths.tool12)));
        tools.add(new ImageItem(13, AdjustmentToolIds.tool13, ImageSource.create(ToolIconPaths.tool13)));
        tools.add(new ImageItem(8, AdjustmentToolIds.tool8, ImageSource.create(ToolIconPaths.tool8)));
        tools.add(new ImageItem(15, AdjustmentToolIds.tool15, ImageSource.create(ToolIconPaths.tool15)));

        // A weighted space leads the options, ahead of the two option items.
        options.add(new WeightedSpaceItem(1));
        options.add(new OptionItem2(0, DrawableIds.option0Icon, false));
        options.add(new OptionItem2(1, DrawableIds.option1Icon, false));
    }

    enum DirtyFlag {
        CONFIG_DIRTY
    }


    /**
     * Reads the base state first, then tools, then options, mirroring writeToParcel; changing the
     * order on only one side would read the lists into the wrong fields.
     */
    protected UiConfigAdjustment(Parcel in) {
        super(in);
        tools = ItemList.readFromParcel(in, ImageItem.class.getClassLoader());
        options = ItemList.readFromParcel(in, PanelItem.class.getClassLoader());
    }

    /**
     * Always false, so this configuration opts out of revert.
     */
    @Override
    public boolean isRevertAllowed() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ItemList<ImageItem> getTools() {
        return tools;
    }

    public ItemList<PanelItem> getOptions() {
        return options;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeList(tools);
        parcel.writeList(options);
    }

    public static final Parcelable.Creator<UiConfigAdjustment> CREATOR = new Parcelable.Creator<UiConfigAdjustment>() {
        @Override
        public UiConfigAdjustment createFromParcel(Parcel in) {
            return new UiConfigAdjustment(in);
        }

        @Override
        public UiConfigAdjustment[] newArray(int size) {
            return new UiConfigAdjustment[size];
        }
    };
}
