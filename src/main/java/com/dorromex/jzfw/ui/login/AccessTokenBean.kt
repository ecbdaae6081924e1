/*
 * Holds login token fields as strings, each defaulting to empty.
 */
package com.dorromex.jzfw.ui.login

class AccessTokenBean {

    var access_token: String = ""
    var expires_in: String = ""
    var refresh_token: String = ""
    var openid: String = ""
    var scope: String = ""
    var unionid: String = ""


}
