/*
 * Presenter for the main screen, adding nothing to its base.
 */
package com.dorromex.jzfw.ui.main

class MainPresent : MainContract.Present() {
}
