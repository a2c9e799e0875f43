// Stands in for androidx.fragment.app.Fragment (fragment AAR): a LifecycleOwner whose view a FragmentManager puts into a container of its activity.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of an activity's screen with its own lifecycle. Its view comes from
 * {@link #onCreateView} when a {@link FragmentManager} adds it, and its lifecycle follows the
 * activity's until it is removed.
 */
public class Fragment implements LifecycleOwner {
    FragmentActivity mHost;
    String mTag;
    int mContainerId;
    View mView;
    boolean mHidden;
    boolean mAdded;
    private final FragmentLifecycle mLifecycle = new FragmentLifecycle(this);

    public Fragment() {
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /** The activity this fragment is added to, or null before it is added and after removal. */
    @Nullable
    public final FragmentActivity getActivity() {
        return mHost;
    }

    @NonNull
    public final FragmentActivity requireActivity() {
        if (mHost == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return mHost;
    }

    @Nullable
    public Context getContext() {
        return mHost;
    }

    @NonNull
    public final Context requireContext() {
        return requireActivity();
    }

    @NonNull
    public final Resources getResources() {
        return requireContext().getResources();
    }

    @Nullable
    public final String getTag() {
        return mTag;
    }

    public final int getId() {
        return mContainerId;
    }

    @Nullable
    public View getView() {
        return mView;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isHidden() {
        return mHidden;
    }

    /** Returns this fragment's view; null gives it none. */
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /** Called right after {@link #onCreateView} returned a view, before it is shown. */
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    /** Asks the activity for permissions; the answer arrives in the activity's onRequestPermissionsResult. */
    public final void requestPermissions(@NonNull String[] permissions, int requestCode) {
        requireActivity().requestPermissions(permissions, requestCode);
    }

    /** Starts an activity through the host; the result arrives in the activity's onActivityResult. */
    public void startActivityForResult(@NonNull Intent intent, int requestCode) {
        requireActivity().startActivityForResult(intent, requestCode);
    }

    void moveToState(Lifecycle.State state) {
        mLifecycle.moveTo(state);
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + (mTag != null ? " tag=" + mTag : "") + "}";
    }

    /** Walks its state one event at a time and tells every observer each event. */
    static final class FragmentLifecycle extends Lifecycle {
        private static final class Entry {
            final LifecycleObserver observer;
            final LifecycleEventObserver target;
            State state;

            Entry(LifecycleObserver observer, State state) {
                this.observer = observer;
                this.target = Lifecycling.lifecycleEventObserver(observer);
                this.state = state;
            }
        }

        private final List<Entry> mObservers = new ArrayList<>();
        private final LifecycleOwner mOwner;
        private State mState = State.INITIALIZED;

        FragmentLifecycle(LifecycleOwner owner) {
            mOwner = owner;
        }

        @Override
        public void addObserver(@NonNull LifecycleObserver observer) {
            for (Entry e : mObservers) if (e.observer == observer) return;
            Entry entry = new Entry(observer, mState == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
            mObservers.add(entry);
            while (entry.state.compareTo(mState) < 0 && mObservers.contains(entry)) {
                Event event = Event.upFrom(entry.state);
                entry.state = event.getTargetState();
                entry.target.onStateChanged(owner(), event);
            }
        }

        @Override
        public void removeObserver(@NonNull LifecycleObserver observer) {
            mObservers.removeIf(e -> e.observer == observer);
        }

        @NonNull
        @Override
        public State getCurrentState() {
            return mState;
        }

        void moveTo(State target) {
            if (mState == State.DESTROYED) return;
            while (mState != target) {
                Event event = mState.compareTo(target) < 0 ? Event.upFrom(mState) : Event.downFrom(mState);
                if (event == null) return;
                mState = event.getTargetState();
                for (Entry e : new ArrayList<>(mObservers)) {
                    if (!mObservers.contains(e)) continue;
                    e.state = mState;
                    e.target.onStateChanged(owner(), event);
                }
                if (mState == State.DESTROYED) return;
            }
        }

        private LifecycleOwner owner() {
            return mOwner;
        }
    }
}
