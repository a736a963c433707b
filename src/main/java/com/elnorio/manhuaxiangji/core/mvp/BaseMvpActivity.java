/*
 * Adds a presenter to BaseActivity: the subclass supplies it through initPresenter, it is attached
 * to this screen before the layout is built, and initData is routed to LoadData.
 */
package com.elnorio.manhuaxiangji.core.mvp;

import android.os.Bundle;

import com.elnorio.manhuaxiangji.core.base.BaseActivity;

public abstract class BaseMvpActivity<M extends BaseModel, P extends BasePresenter> extends BaseActivity {
    private P presenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist, with this screen as its view, before BaseActivity runs initView.
        presenter = initPresenter();
        // The cast throws unless the subclass also implements BaseView.
        presenter.attachView((BaseView) this);
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void initData() {
        LoadData();
    }

    protected abstract P initPresenter();

    protected abstract void LoadData();
}
