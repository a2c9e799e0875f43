// Stands in for androidx.fragment.app.FragmentTransaction (fragment AAR): a batch of add/show/hide/remove operations run by its FragmentManager.
package androidx.fragment.app;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REMOVE = 3;
    static final int OP_HIDE = 4;
    static final int OP_SHOW = 5;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final String tag;

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    private final FragmentManager mManager;
    final List<Op> mOps = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** Adds a fragment whose view goes into the container with this id. */
    @NonNull
    public FragmentTransaction add(@IdRes int containerViewId, @NonNull Fragment fragment, @Nullable String tag) {
        mOps.add(new Op(OP_ADD, fragment, containerViewId, tag));
        return this;
    }

    /** Hides an added fragment's view (GONE). */
    @NonNull
    public FragmentTransaction hide(@NonNull Fragment fragment) {
        mOps.add(new Op(OP_HIDE, fragment, 0, null));
        return this;
    }

    /** Shows a hidden fragment's view again. */
    @NonNull
    public FragmentTransaction show(@NonNull Fragment fragment) {
        mOps.add(new Op(OP_SHOW, fragment, 0, null));
        return this;
    }

    /** Removes a fragment: its view leaves its container and its lifecycle ends. */
    @NonNull
    public FragmentTransaction remove(@NonNull Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment, 0, null));
        return this;
    }

    /** Schedules the operations on the main thread; returns -1 as nothing goes to a back stack. */
    public int commit() {
        markCommitted();
        mManager.enqueue(this);
        return -1;
    }

    /** As {@link #commit()}; no state is saved here, so nothing can be lost. */
    public int commitAllowingStateLoss() {
        return commit();
    }

    /** Runs the operations at once. */
    public void commitNow() {
        markCommitted();
        mManager.execute(this);
    }

    public void commitNowAllowingStateLoss() {
        commitNow();
    }

    private void markCommitted() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
    }
}
