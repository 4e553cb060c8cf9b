/*
 * Overrides init so the presenter exists before the parent's init runs. A subclass that overrides
 * initData has to call super.initData, or mPresenter stays null.
 */
package com.bratelio.cashier.mvp.base.activity;

import com.bratelio.cashier.ui.activity.ToolsBarActivity;

import presenter.PresenterFactory;

/**
 * 带标题栏的MVP页面。Presenter由子类initPresenter()给出的工厂在initData()中创建，
 * initData()先于initView()/setEvents()/setData()执行。
 */
public abstract class BaseMVPCompatActivity<V, P> extends ToolsBarActivity {

    protected P mPresenter;

    @Override
    public void init() {
        initData();
        super.init();
    }

    protected void initData() {
        mPresenter = initPresenter().create();
    }

    public abstract PresenterFactory<P, ?> initPresenter();
}
