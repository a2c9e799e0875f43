/*
 * Stores only the runtime class of a Settings object, so a layer entry can be written to a Parcel
 * and later resolved to the live settings instance through findSettings. It creates no layer of
 * its own, reports no non-default values and cannot be selected. The class is written after the
 * superclass fields, and the parcel constructor reads it back in the same order.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.layer.base.LayerActions;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

import state.events.SettingsHolder;

/**
 * Helper class to safe a reference to an AbsLayerSettings Class
 */
public class AbsStaticLayerReferance extends AbsLayerSettings {

    /**
     * Captured with getClass in the constructor, so it holds the runtime subclass rather than the
     * declared type, and it travels through the parcel as a Serializable.
     */
    private Class<? extends Settings> settingsClass;

    public static final Parcelable.Creator<AbsStaticLayerReferance> CREATOR = new Parcelable.Creator<AbsStaticLayerReferance>() {
        public AbsStaticLayerReferance createFromParcel(Parcel in) {
            return new AbsStaticLayerReferance(in);
        }

        public AbsStaticLayerReferance[] newArray(int size) {
            return new AbsStaticLayerReferance[size];
        }
    };

    protected AbsStaticLayerReferance(Parcel in) {
        super(in);
        // Must run after super(in) has consumed the base fields, matching writeToParcel, which
        // writes the class after the superclass data.
        settingsClass = (Class<? extends Settings>) in.readSerializable();
    }

    AbsStaticLayerReferance(Settings stateClass) {
        super();
        this.settingsClass = (Class<? extends Settings>) stateClass.getClass();
    }

    @Override
    protected @NonNull
    LayerActions createLayer() {
        return null;
    }

    @Override
    public String getLayerName() {
        return null;
    }

    @Override
    public float getAspectRatio() {
        return 1;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }

    @Override
    public boolean canBeSelected() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the bound settings.
     */
    public AbsLayerSettings findSettings(SettingsHolder listener) {
        // The holder's instance of the stored class is cast to AbsLayerSettings, so the stored
        // class must be a layer settings type or the cast throws ClassCastException.
        return (AbsLayerSettings) listener.getSettings(settingsClass);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the parcel constructor, which reads this value last.
        dest.writeSerializable(settingsClass);
    }
}
