/*
 * Gives presenters null-guarded access to their view's loading indicator, plus toasts that need no
 * view.
 */
package com.meta.android.mpg.foundation.mvp;

import android.widget.Toast;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * view is null once the dialog is torn down, so later results are dropped.
 */
public abstract class BasePresenter<V extends MvpView> implements MvpPresenter {

    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    protected void showLoading() {
        if (view != null) {
            view.showLoading();
        }
    }

    protected void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * Uses ResourceHelper's application Context and never checks view, so a toast still appears
     * after onDestroyView.
     */
    protected void showToast(String msg) {
        Toast.makeText(ResourceHelper.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
