// Stands in for androidx.fragment.app.FragmentManager (fragment AAR): adds, shows, hides and removes fragment views in containers of its activity.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps an activity's added fragments. Transactions committed with {@code commit()} run on the
 * main thread after the current message; {@code commitNow()} runs at once.
 */
public class FragmentManager {
    private final FragmentActivity mHost;
    private final List<Fragment> mAdded = new ArrayList<>();
    private final List<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecPending = this::executePendingTransactions;
    private Lifecycle.State mHostState = Lifecycle.State.INITIALIZED;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    /** The added fragments, in the order they were added. */
    @NonNull
    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(mAdded));
    }

    @NonNull
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The last added fragment with this tag, or null. */
    @Nullable
    public Fragment findFragmentByTag(@Nullable String tag) {
        if (tag == null) return null;
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        }
        return null;
    }

    /** Runs all committed transactions now; returns whether there were any. */
    public boolean executePendingTransactions() {
        mHandler.removeCallbacks(mExecPending);
        boolean any = false;
        while (!mPending.isEmpty()) {
            any = true;
            execute(mPending.remove(0));
        }
        return any;
    }

    void enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        mHandler.removeCallbacks(mExecPending);
        mHandler.post(mExecPending);
    }

    void execute(FragmentTransaction transaction) {
        for (FragmentTransaction.Op op : transaction.mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    add(f, op.containerId, op.tag);
                    break;
                // Shows and hides without calling onHiddenChanged, which the fragment library
                // calls after each change.
                case FragmentTransaction.OP_SHOW:
                    f.mHidden = false;
                    if (f.mView != null) f.mView.setVisibility(View.VISIBLE);
                    break;
                case FragmentTransaction.OP_HIDE:
                    f.mHidden = true;
                    if (f.mView != null) f.mView.setVisibility(View.GONE);
                    break;
                case FragmentTransaction.OP_REMOVE:
                    remove(f);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cmd: " + op.cmd);
            }
        }
    }

    private void add(Fragment f, int containerId, String tag) {
        if (mAdded.contains(f)) throw new IllegalStateException("Fragment already added: " + f);
        if (f.mTag != null && tag != null && !tag.equals(f.mTag)) {
            throw new IllegalStateException("Can't change tag of fragment " + f + ": was " + f.mTag + " now " + tag);
        }
        ViewGroup container = null;
        if (containerId != 0) {
            View found = mHost.findViewById(containerId);
            if (!(found instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId) + " for fragment " + f);
            }
            container = (ViewGroup) found;
        }
        f.mHost = mHost;
        f.mTag = tag;
        f.mContainerId = containerId;
        f.mAdded = true;
        mAdded.add(f);
        f.moveToState(Lifecycle.State.CREATED);
        View view = f.onCreateView(LayoutInflater.from(mHost), container, null);
        f.mView = view;
        if (view != null) {
            if (f.mHidden) view.setVisibility(View.GONE);
            if (container != null) container.addView(view);
            f.onViewCreated(view, null);
        }
        // A fragment added before the activity's onCreate still reaches CREATED and gets its view
        // at once, where the fragment library holds it back until the activity is created.
        f.moveToState(mHostState.isAtLeast(Lifecycle.State.CREATED) ? mHostState : Lifecycle.State.CREATED);
    }

    private void remove(Fragment f) {
        if (!mAdded.remove(f)) return;
        View view = f.mView;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        f.moveToState(Lifecycle.State.DESTROYED);
        f.mView = null;
        f.mAdded = false;
        f.mHost = null;
    }

    void dispatchState(Lifecycle.State state) {
        mHostState = state;
        if (state == Lifecycle.State.DESTROYED) {
            // Drops transactions not yet run, where the fragment library runs them before
            // destroying its fragments.
            mPending.clear();
            mHandler.removeCallbacks(mExecPending);
            for (Fragment f : new ArrayList<>(mAdded)) remove(f);
            return;
        }
        for (Fragment f : new ArrayList<>(mAdded)) f.moveToState(state);
    }
}
