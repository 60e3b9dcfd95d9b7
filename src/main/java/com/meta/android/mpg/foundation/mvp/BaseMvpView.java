/*
 * Base for dialog screens. show builds the presenter, inflates the layout, lets the subclass bind
 * its views and then shows them in a Dialog, and onDestroyView undoes this. The constructor sets
 * up ResourceHelper, so getLayoutId and initView can look resources up by name.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * Shows the layout of getLayoutId() in a Dialog over the activity. onDestroyView dismisses it and
 * drops the presenter's view.
 */
public abstract class BaseMvpView<P extends BasePresenter<?>> {

    protected Activity activity;
    protected View rootView;
    protected P presenter;
    private Dialog dialog;

    public BaseMvpView(Activity activity) {
        this.activity = activity;
        ResourceHelper.init(activity);
    }

    /**
     * The presenter is made before initView so that listeners bound there can use it; dialog stays
     * null until this runs.
     */
    public void show() {
        presenter = createPresenter();
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        initView();
        dialog = new Dialog(activity);
        dialog.setContentView(rootView);
        dialog.show();
        onViewAppear();
    }

    protected abstract P createPresenter();

    public abstract int getLayoutId();

    public abstract void initView();

    protected void onViewAppear() {
    }

    protected void onViewDisappear() {
    }

    /**
     * Only valid after show. Clearing presenter.view makes BasePresenter drop loading calls from
     * requests still in flight.
     */
    public void onDestroyView() {
        dialog.dismiss();
        onViewDisappear();
        presenter.view = null;
    }

    /**
     * Both flag methods need show to have run first, because they go through dialog.
     */
    protected void addWindowFlags(int flags) {
        dialog.getWindow().addFlags(flags);
    }

    protected void clearWindowFlags(int flags) {
        dialog.getWindow().clearFlags(flags);
    }

}
