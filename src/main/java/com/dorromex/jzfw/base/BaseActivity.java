/*
 * Builds its presenter from the subclass after the content view is set, then runs the subclass's
 * setup hooks. It also owns at most one progress dialog: showDialog creates it on first use and
 * reuses it after that, and hideDialog dismisses it only when it is showing.
 */
package com.dorromex.jzfw.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorromex.jzfw.widget.MyProgressDialog;

/**
 * Activity with a presenter. onCreate order: mContext, content view, presenter, initAll,
 * setListener, processLogic.
 */
public abstract class BaseActivity<P extends BasePresent<?>> extends AppCompatActivity {

    protected Context mContext;
    protected P mPresenter;
    private MyProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutRes());
        // getMPresenter runs after setContentView, so initAll, setListener and processLogic can
        // all rely on mPresenter being set.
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

    public Context getMContext() {
        return mContext;
    }

    public void initDialog() {
        if (mDialog == null) {
            mDialog = new MyProgressDialog(this);
        }
    }

    public MyProgressDialog getDialog() {
        return mDialog;
    }

    public void showDialog() {
        initDialog();
        // The isShowing check stops repeated showDialog calls from showing the dialog again while
        // it is already up.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideDialog() {
        // The null check lets hideDialog run before any showDialog without creating a dialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
