/*
 * What a view must offer its presenter: showing and hiding a loading indicator.
 */
package com.meta.android.mpg.foundation.mvp;

public interface MvpView {

    void showLoading();

    void hideLoading();

}
