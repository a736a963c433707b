/*
 * Holds the view attached by BaseMvpActivity and leaves the model to each subclass; getView
 * returns null before attachView.
 */
package com.elnorio.manhuaxiangji.core.mvp;

public abstract class BasePresenter<M extends BaseModel, V extends BaseView> {
    private V view;

    public abstract M getModel();

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
