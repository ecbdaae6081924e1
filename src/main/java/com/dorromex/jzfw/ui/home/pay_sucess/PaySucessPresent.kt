/*
 * Concrete presenter for the success screen, adding nothing to its contract base.
 */
package com.dorromex.jzfw.ui.home.pay_sucess

class PaySucessPresent : PaySucessContract.Present() {
}
