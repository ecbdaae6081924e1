package com.dorromex.jzfw.base;

import android.content.Context;

/**
 * What every screen shows to its presenter.
 */
public interface BaseView {

    /**
     * Presenters read this once, in attachView, to set their mContext.
     */
    Context getContext();

    void onEmpty();

    void onError();
}
