package com.dorromex.jzfw.base;

/**
 * Base of the two main (tab host) activities: a presenter activity like the others.
 */
public abstract class BaseActivity3<P extends BasePresent<?>> extends BaseActivity<P> {
}
