package ly.img.android.pesdk.ui.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import core.EditorMode;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import permissions.PermissionUtils;
import state.events.StateHandlerProvider;

/**
 * Base of the editor activities. It takes the SettingsList from the launch Intent (written by
 * an {@link EditorBuilder}) or, when recreated, from the saved instance state, and builds the
 * editor's {@link StateHandler} from it; views find that handler through their Context.
 * <p>
 * It also starts activities for a result on behalf of views and panels ({@link #startForResult}),
 * handing the result back to the callback given there.
 */
public class ActivityUtils extends FragmentActivity implements StateHandlerProvider, EditorContext {

    /** Key of the settings dump in the saved instance state. */
    private static final String SAVED_SETTINGS_LIST = "ly.img.android.pesdk.SAVED_SETTINGS_LIST";

    /** Request codes of {@link #startForResult}; kept below 2^16 for fragment hosts. */
    private static final int FIRST_RESULT_REQUEST_CODE = 0x4E00;
    private static final int RESULT_REQUEST_CODE_COUNT = 0x100;

    /**
     * Hears the result of an activity started with {@link #startForResult}.
     */
    public interface ResultCallback {
        void onResult(int resultCode, @Nullable Intent data);
    }

    @Nullable
    private StateHandler stateHandler;

    @Nullable
    private Bundle savedState;

    @Nullable
    private ActivityBuilder launchBuilder;

    private final SparseArray<ResultCallback> resultCallbacks = new SparseArray<>();
    private int nextResultRequestCode = FIRST_RESULT_REQUEST_CODE;

    /**
     * Builds the StateHandler from the saved settings if there are any, else from the SettingsList in
     * the launch Intent. Subclasses may call it before super.onCreate (so that the state is there for
     * work done before the window is set up); onCreate calls it otherwise.
     *
     * @throws RuntimeException if the Intent carries no SettingsList (the activity was not started
     *                          through an editor builder).
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        savedState = savedInstanceState;
        SettingsList settingsList = null;
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(SettingsList.class.getClassLoader());
            settingsList = savedInstanceState.getParcelable(SAVED_SETTINGS_LIST);
        }
        if (settingsList == null) {
            settingsList = getLaunchBuilder().getSettingsList();
        }
        stateHandler = new StateHandler(this, settingsList);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (stateHandler == null) {
            restoreState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stateHandler != null) {
            outState.putParcelable(SAVED_SETTINGS_LIST, stateHandler.createSettingsListDump());
        }
    }

    /**
     * The editor state; there from onCreate on.
     */
    @NonNull
    @Override
    public StateHandler getStateHandler() {
        if (stateHandler == null) {
            throw new IllegalStateException("The StateHandler is built in onCreate; it is not there yet");
        }
        return stateHandler;
    }

    /**
     * The instance state the activity was recreated from, or null on a fresh start.
     */
    @Nullable
    public Bundle getSavedState() {
        return savedState;
    }

    @NonNull
    public EditorMode getEditorMode() {
        return getStateHandler().getProduct();
    }

    /**
     * The broadcast action the result is sent with instead of setResult, or null.
     */
    @Nullable
    public String getBroadcastName() {
        return getLaunchBuilder().getBroadcastName();
    }

    /**
     * The permission a receiver of the result broadcast must hold, or null.
     */
    @Nullable
    public String getBroadcastPermission() {
        return getLaunchBuilder().getBroadcastPermission();
    }

    @NonNull
    private ActivityBuilder getLaunchBuilder() {
        Intent intent = getIntent();
        if (launchBuilder == null) {
            launchBuilder = ActivityBuilder.fromIntent(intent != null ? intent : new Intent());
        }
        return launchBuilder;
    }

    @NonNull
    @Override
    public ActivityUtils getActivityUtils() {
        return this;
    }

    /**
     * Starts an activity whose result goes to {@code callback} instead of {@link #onActivityResult}.
     *
     * @throws android.content.ActivityNotFoundException if no activity handles the Intent.
     */
    public void startForResult(@NonNull Intent intent, @NonNull ResultCallback callback) {
        int requestCode = nextResultRequestCode;
        nextResultRequestCode = FIRST_RESULT_REQUEST_CODE
                + (requestCode - FIRST_RESULT_REQUEST_CODE + 1) % RESULT_REQUEST_CODE_COUNT;
        resultCallbacks.put(requestCode, callback);
        try {
            startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            resultCallbacks.remove(requestCode);
            throw e;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onResult(requestCode, permissions, grantResults);
    }

    /**
     * An inflater whose views get the theme overlay that the theme attribute {@code defStyleAttr}
     * of {@code context} points to (a style resource); with no such attribute, the inflater of
     * {@code context} itself. The views' Context stays an {@link EditorContext} and still leads to
     * the editor's StateHandler.
     */
    @NonNull
    public static LayoutInflater createInflater(@NonNull Context context, @AttrRes int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (defStyleAttr == 0) {
            return inflater;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(defStyleAttr, value, true) || value.resourceId == 0) {
            return inflater;
        }
        return inflater.cloneInContext(new ThemedEditorContext(context, value.resourceId));
    }

    /**
     * The editor activity behind a (wrapped) Context, or null.
     */
    @Nullable
    static ActivityUtils find(@Nullable Context context) {
        while (context != null) {
            if (context instanceof ActivityUtils) {
                return (ActivityUtils) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    /**
     * A theme overlay on a Context of the editor.
     */
    static class ThemedEditorContext extends ContextThemeWrapper implements EditorContext {

        ThemedEditorContext(@NonNull Context base, int themeResId) {
            super(base, themeResId);
        }

        @NonNull
        @Override
        public ActivityUtils getActivityUtils() {
            ActivityUtils activity = find(getBaseContext());
            if (activity == null) {
                throw new IllegalStateException("This view needs an editor activity (ActivityUtils) as its Context");
            }
            return activity;
        }
    }
}
