/*
 * Base class for fragments that tracks whether the fragment is showing and whether its view
 * exists, and offers helpers for a shared title bar and for starting activities. mIsVisible is
 * written by several lifecycle signals (the user-visible hint, hidden changes, onResume and
 * onStop), so it holds whichever of them came last. compositeDisposable is shared with subclasses,
 * which add subscriptions while building their view, and it is cleared in onDestroyView. Each
 * showActivity overload ends in startActivityForResult.
 */
package com.valravia.sku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.sku.R;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    /**
     * Set from getActivity in onCreateView, so it is null before the first view is created.
     */
    public Activity mContext;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * For example, it is true after onResume and false after onStop or once the fragment is
     * hidden.
     */
    public boolean mIsVisible = false;
    /**
     * Set once the view exists and never reset here, so it stays true after onDestroyView.
     */
    public boolean mIsCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses call this first so mContext is ready before they build views with it.
        mContext = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsVisible = !hidden;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空mChildFragmentManager
        try {
            // Reads Fragment's private mChildFragmentManager by name and sets it to null after
            // detach; a missing field or denied access is rethrown unchecked and makes onDetach
            // fail.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared, not disposed, together with the view, so a recreated view can add to it again.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    /**
     * Needs a R.id.title_text view inside view; it is made visible before the text is set.
     */
    public void setTitleText(View view, String text) {
        TextView title = view.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    public void setTitleText(View view, int resId) {
        TextView title = view.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(resId);
    }

    /**
     * Both Class overloads build the Intent from mContext, so they rely on onCreateView having
     * run.
     */
    public void showActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(mContext, cls);
        showActivity(intent);
    }

    public void showActivity(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(mContext, cls);
        showActivity(intent, requestCode);
    }

    public void showActivity(Intent intent) {
        // Request code 0 is non-negative, so even a plain launch can deliver a result to
        // onActivityResult.
        showActivity(intent, 0);
    }

    public void showActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Hides the whole rl_back_all bar inside parent.
     */
    protected void hideCloseAll(View parent) {
        View barView = parent.findViewById(R.id.rl_back_all);
        barView.setVisibility(View.GONE);
    }

    /**
     * The icon is title_left_btn, but the listener goes on the rl_back container, so the whole
     * container takes the tap.
     */
    protected void showBackBtn(View parent, View.OnClickListener listener) {
        View backBtn = parent.findViewById(R.id.title_left_btn);
        backBtn.setVisibility(View.VISIBLE);

        View backView = parent.findViewById(R.id.rl_back);
        backView.setOnClickListener(listener);
    }

}
