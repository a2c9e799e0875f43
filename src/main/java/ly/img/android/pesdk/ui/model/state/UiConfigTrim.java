/*
 * Provides a parcelable Settings for the trim panel that adds no fields, so the parcel constructor
 * and writeToParcel pass straight through to the base class. Any field added here must be written
 * in writeToParcel and read in the parcel constructor in the same order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class UiConfigTrim extends Settings<UiConfigTrim.DirtyFlag> {

    enum DirtyFlag {
        CONFIG_DIRTY
    }

    public UiConfigTrim() {
        super(DirtyFlag.class);
    }

    protected UiConfigTrim(Parcel in) {
        super(in);
    }

    @Override
    public boolean isRevertAllowed() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }

    public static final Parcelable.Creator<UiConfigTrim> CREATOR = new Parcelable.Creator<UiConfigTrim>() {
        @Override
        public UiConfigTrim createFromParcel(Parcel in) {
            return new UiConfigTrim(in);
        }

        @Override
        public UiConfigTrim[] newArray(int size) {
            return new UiConfigTrim[size];
        }
    };
}
