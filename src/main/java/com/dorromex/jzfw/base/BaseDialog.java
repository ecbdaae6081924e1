package com.dorromex.jzfw.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog whose content and hooks are set up in onCreate (on the first show()), after the
 * subclass's own constructor properties are set. Subclasses keep their own context field.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate once, on the first show(); later shows reuse this content and the
        // listeners already set, and the hooks do not run again.
        setContentView(getLayoutRes());
        initLogic();
        setListener();
        processLogic();
    }

    @Override
    public void show() {
        super.show();
    }

    public abstract int getLayoutRes();

    public abstract void initLogic();

    public abstract void setListener();

    public abstract void processLogic();
}
