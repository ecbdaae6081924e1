package com.dorromex.jzfw.ui.demo;

import com.dorromex.jzfw.base.BasePresent;
import com.dorromex.jzfw.base.BaseView;

import java.util.List;

/**
 * Contract of the screens that carry a presenter but make no request of their own. Written in
 * Java so that views may override indexGoods1 with either a List or a MutableList parameter.
 */
public class DemoContract {

    public interface View extends BaseView {
        /**
         * A java.util.List without nullness annotations, so Kotlin views may override it with a
         * List or a MutableList parameter.
         */
        void indexGoods1(List<DemoBean> mutableList);
    }

    public static abstract class Present extends BasePresent<View> {
    }
}
