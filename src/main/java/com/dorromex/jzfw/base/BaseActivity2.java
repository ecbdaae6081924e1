/*
 * Follows the same setup path as BaseActivity but has no presenter or dialog. Subclasses supply
 * the layout id and fill the three hooks, which run after setContentView and so can find the
 * layout's views.
 */
package com.dorromex.jzfw.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity without a presenter. onCreate order: mContext, content view, initAll, setListener,
 * processLogic.
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutRes());
        initAll();
        setListener();
        processLogic();
    }

    public abstract int getLayoutRes();

    public abstract void initAll();

    public abstract void setListener();

    public abstract void processLogic();
}
