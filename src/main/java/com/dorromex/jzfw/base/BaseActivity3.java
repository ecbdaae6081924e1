package com.dorromex.jzfw.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the two main (tab host) activities. onCreate order: mContext, content view, presenter,
 * initAll, setListener, processLogic.
 */
public abstract class BaseActivity3<P extends BasePresent<?>> extends AppCompatActivity {

    protected Context mContext;
    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutRes());
        mPresenter = getMPresenter();
        initAll();
        setListener();
        processLogic();
    }

    public abstract P getMPresenter();

    public abstract int getLayoutRes();

    public abstract void initAll();

    public abstract void setListener();

    public abstract void processLogic();
}
