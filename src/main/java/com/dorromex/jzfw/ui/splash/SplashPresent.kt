/*
 * A presenter with no logic of its own, which only fills the splash contract.
 */
package com.dorromex.jzfw.ui.splash

class SplashPresent : SplashContract.Present() {
}
