package com.dorromex.jzfw.ui.login

/**
 * Every field defaults to an empty string or empty list, so a field missing from the parsed
 * response reads as empty rather than null.
 */
class WXUserInfo {
    var openid="" //普通用户的标识，对当前开发者帐号唯一
    var nickname="" //普通用户昵称
    var sex="" //普通用户性别，1为男性，2为女性
    var language="" //普通用户个人资料填写的语言
    var city="" //普通用户个人资料填写的城市
    var province="" //普通用户个人资料填写的省份
    var country="" //国家，如中国为CN
    var headimgurl="" //用户头像
    var privilege: List<String> = ArrayList<String>() //用户特权信息，json数组
    var unionid="" //用户统一标识（针对一个微信开放平台帐号下的应用，同一用户的unionid是唯一的）
}
