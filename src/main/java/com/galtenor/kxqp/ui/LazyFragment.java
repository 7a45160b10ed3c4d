/*
 * Base fragment that records whether its view exists and, on each resume, compares the stored
 * swipe mode with the current one, calling the empty onSwipeModeChanged hook for subclasses when
 * it differs. When a pager marks it visible after its view exists, setUserVisibleHint runs
 * onResume again. Across recreation it saves its hidden flag and reapplies it in onCreate with a
 * fragment transaction.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.swipe.SwipeConfig;

/**
 * Description: 懒加载Fragment
 */
public class LazyFragment extends Fragment {
    /**
     * Set true in onCreateView and never reset here, so a visibility hint that arrives before the
     * view exists does not trigger onResume.
     */
    protected boolean viewCreated = false;
    protected Context context;

    protected LazyFragment self;

    private void onUserInvisible() {
    }

    private void onUserVisible() {
        isUserVisibleReady();
        // Going through onResume means becoming visible also runs the swipe-mode check.
        onResume();
    }

    /**
     * True only when the view has been created and the fragment is marked visible to the user.
     */
    protected boolean isUserVisibleReady() {
        return viewCreated && getUserVisibleHint();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = LazyFragment.this;

        // The hidden flag written by onSaveInstanceState is reapplied, so a fragment that was
        // hidden before recreation comes back hidden.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    protected int containerId;
    private int lastSwipeMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container != null) {
            // A null container, as for a fragment with no parent view, leaves containerId at its
            // previous value, 0 by default.
            containerId = container.getId();
        }

        // This snapshot is the baseline onResume compares against, so a mode change made while the
        // fragment was paused is reported at the next resume.
        lastSwipeMode = SwipeConfig.getSwipeMode(context);

        viewCreated = true;
        isUserVisibleReady();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        int swipeMode = SwipeConfig.getSwipeMode(context);
        // Updating lastSwipeMode before the hook means each change is reported once, even if the
        // hook causes another resume.
        if (swipeMode != lastSwipeMode) {
            lastSwipeMode = swipeMode;
            onSwipeModeChanged();
        }
    }

    public void onSwipeModeChanged() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
        outState.putBoolean("STATE_SAVE_IS_ADD", isAdded());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any call before the view exists counts as invisible, even with isVisibleToUser true.
        if (isVisibleToUser && viewCreated) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }
}
