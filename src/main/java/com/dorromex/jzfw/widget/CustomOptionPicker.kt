package com.dorromex.jzfw.widget

import android.app.Activity

import cn.qqtheme.framework.picker.OptionPicker

/**
 * The app's single-column option picker; callers set it up through OptionPicker's members.
 */
class CustomOptionPicker(activity: Activity, items: Array<String>?) : OptionPicker(activity, items)
