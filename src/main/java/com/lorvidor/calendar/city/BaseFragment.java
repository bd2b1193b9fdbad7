/*
 * Base for the pages. Subclasses supply createContentView and initViews, and receive onFirstShow
 * once, then onShow each time the page appears, and onHidden. Visibility comes from two sources,
 * onStart while not hidden and onHiddenChanged, and both go through one posted runnable that
 * checks isAdded and isHidden again when it runs. findView reads contentView, so it only works
 * after onCreateView.
 */
package com.lorvidor.calendar.city;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the two pages: builds the content view, runs the status-bar hook once
 * attached, and reports when the page becomes visible (started while not hidden, or un-hidden)
 * or hidden.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach, so it is null before attach; the cast requires the host to be a
     * FragmentActivity.
     */
    protected FragmentActivity activity;
    private View contentView;
    /**
     * Kept across hide and show and across view recreation, so onFirstShow fires once per fragment
     * instance.
     */
    private boolean shown = false;
    // Posted rather than called: onStart and onHiddenChanged run while the fragment manager is
    // executing, and a page that commits fragments when shown (CityFragment's pager) would throw.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showIfVisible = new Runnable() {
        @Override
        public void run() {
            // Checked again at run time: a page hidden or removed between the post and the run
            // reports nothing.
            if (isAdded() && !isHidden()) {
                onVisible();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs after contentView is set, so it can already use findView.
        contentView = createContentView(inflater, container);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page that starts hidden, like the weather page at launch, stays silent until
        // onHiddenChanged(false).
        if (!isHidden()) {
            postVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            postVisible();
        }
    }

    private void postVisible() {
        // Removing the pending post first merges a start and an un-hide in the same pass into a
        // single onVisible call.
        handler.removeCallbacks(showIfVisible);
        handler.post(showIfVisible);
    }

    /**
     * Throws a NullPointerException if called before onCreateView has set contentView.
     */
    public View findView(int id) {
        return contentView.findViewById(id);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initViews();

    public void setupStatusBar() {
    }

    protected void onVisible() {
        if (!shown) {
            shown = true;
            onFirstShow();
        }
        onShow();
    }

    protected void onHidden() {
    }

    protected void onFirstShow() {
    }

    protected void onShow() {
    }

    public void onDateSelected(int year, int month, int day) {
    }
}
