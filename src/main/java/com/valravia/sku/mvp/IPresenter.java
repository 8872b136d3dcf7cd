/*
 * Contract for presenters that attach, detach and hand back one typed view.
 */
package com.valravia.sku.mvp;

public interface IPresenter<T extends IView> {
    void attachView(T view);
    void detachView();
    boolean isViewAttached();
    T getView();
}
