package com.dorromex.jzfw.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment with a presenter. mContext is set in onAttach (before the presenter is made) and is
 * never cleared; initAll, setListener and processLogic run each time the view has been created.
 */
public abstract class BaseFragment<P extends BasePresent<?>> extends Fragment {

    protected Context mContext;
    protected P mPresenter;

    @Override
    public void onAttach(@NonNull Context context) {
        // Set before the presenter is made, so getMPresenter and attachView can use it.
        mContext = context;
        super.onAttach(context);
        // Made on every attach, so a fragment attached again gets a new presenter.
        mPresenter = getMPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot stays false: the fragment manager adds the view to the container itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created again, so listeners and lookups are redone against
        // the new views.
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
