/*
 * Holds the attached view through a WeakReference, so the presenter does not keep a view alive;
 * getView returns null once the view is detached or collected.
 */
package com.valravia.sku.mvp;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends IView> implements IPresenter<T> {
    private WeakReference<T> viewWeakReference;

    @Override
    public void attachView(T view) {
        viewWeakReference = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        // attachView must have run first, since the reference is created only there.
        viewWeakReference.clear();
    }

    @Override
    public boolean isViewAttached() {
        return viewWeakReference != null && viewWeakReference.get() != null;
    }

    @Override
    public T getView() {
        return isViewAttached() ? viewWeakReference.get() : null;
    }
}
