/*
 * Marker interface with no methods; BasePresenter implements it.
 */
package com.meta.android.mpg.foundation.mvp;

public interface MvpPresenter {

}
