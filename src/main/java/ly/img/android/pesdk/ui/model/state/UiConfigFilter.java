/*
 * Holds the filter panel's configuration as parcelable Settings: an id-keyed list of filter items
 * that starts empty and is filled through setFilters. The list is written after the base Settings
 * state in writeToParcel and read back from the same position by the parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.IdItem;

import app.datasource.DataSourceIdItemList;

public class UiConfigFilter extends Settings<UiConfigFilter.DirtyFlag> {

    enum DirtyFlag {
        CONFIG_DIRTY
    }

    private DataSourceIdItemList<IdItem> filters = new DataSourceIdItemList<>();

    public UiConfigFilter() {
        super(DirtyFlag.class);
    }

    protected UiConfigFilter(Parcel in) {
        super(in);
        filters = DataSourceIdItemList.readFromParcel(in, IdItem.class.getClassLoader());
    }

    @Override
    public boolean isRevertAllowed() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DataSourceIdItemList<IdItem> getFilters() {
        return filters;
    }

    /**
     * Hands the new items to setAll on the existing list object instead of replacing the field, so
     * a list obtained earlier from getFilters remains the same object.
     */
    public void setFilters(List<IdItem> filters) {
        this.filters.setAll(filters);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeList(filters);
    }

    public static final Parcelable.Creator<UiConfigFilter> CREATOR = new Parcelable.Creator<UiConfigFilter>() {
        @Override
        public UiConfigFilter createFromParcel(Parcel in) {
            return new UiConfigFilter(in);
        }

        @Override
        public UiConfigFilter[] newArray(int size) {
            return new UiConfigFilter[size];
        }
    };
}
