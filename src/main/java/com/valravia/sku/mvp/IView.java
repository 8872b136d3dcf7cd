/*
 * Empty marker type that bounds the view parameter of presenters.
 */
package com.valravia.sku.mvp;

public interface IView {
}
