package com.dorromex.jzfw.base;

import android.content.Context;

/**
 * Presenter base: attachView keeps the view and the view's own context (the Activity).
 */
public abstract class BasePresent<V extends BaseView> {

    public V mView;
    public Context mContext;

    public void attachView(V view) {
        mView = view;
        // Read once here; the view must be non-null and able to give its context at attach time.
        mContext = view.getContext();
    }

    public Context getMContext() {
        return mContext;
    }
}
