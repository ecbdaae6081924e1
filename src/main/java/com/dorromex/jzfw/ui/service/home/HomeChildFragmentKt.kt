package com.dorromex.jzfw.ui.service.home

/**
 * Neither key is read anywhere. The fragment takes its "classify_id" argument directly.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
