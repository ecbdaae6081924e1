package com.dorromex.jzfw.ui.demo

/**
 * Presenter of the DemoContract screens; they only attach it, so it sends nothing.
 */
class DemoPresent : DemoContract.Present()
