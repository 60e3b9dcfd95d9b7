/*
 * Outcome of an asynchronous request: either a failure code and message, or a result.
 */
package com.meta.android.mpg.mix.callback;

public interface ResultCallback<T> {

    void onFail(int code, String msg);

    void onSuccess(T result);

}
