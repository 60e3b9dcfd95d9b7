/*
 * Presenter-side contract for phone login; it adds nothing to MvpPresenter.
 */
package com.meta.android.mpg.mix.phonelogin;

import com.meta.android.mpg.foundation.mvp.MvpPresenter;

public interface PhoneLoginPresenterContract extends MvpPresenter {

}
