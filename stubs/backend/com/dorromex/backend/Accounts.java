// Backend replacement (a stand-in for the app's server): sign-in and the user's own data.
// Api/Sms/send_code, Api/Login/UserLogin, Api/User/getUserInfo, Api/User/editUserInfo.
package com.dorromex.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Accounts {

    /** The SMS code type LoginPresent sends for signing in. */
    static final String LOGIN = "1";

    /** The fields editUserInfo may change (the app sends one group at a time). */
    private static final String[] EDITABLE = {"user_nick_name", "user_logo", "province", "city", "area"};

    static void install(final Backend backend) {

        // {user_phone, type}: type 1 sign in, 2 current phone, 3 new phone, 4 set pay password,
        // 5 forgot pay password, 6 bind account.
        backend.register("Api/Sms/send_code", new Handler() {
            @Override
            public JSONObject handle(Map<String, String> params) {
                String phone = params.get("user_phone");
                String type = params.get("type");
                if (isEmpty(phone)) {
                    return Backend.fail("请输入手机号");
                }
                if (isEmpty(type)) {
                    return Backend.fail("缺少验证码类型");
                }
                backend.sendCode(phone, type);
                return Backend.ok("验证码已发送", null);
            }
        });

        // {user_phone, phone_code, login_type}: the code must be the last one sent for signing in.
        backend.register("Api/Login/UserLogin", new Handler() {
            @Override
            public JSONObject handle(Map<String, String> params) {
                String phone = params.get("user_phone");
                String code = params.get("phone_code");
                if (isEmpty(phone)) {
                    return Backend.fail("请输入手机号");
                }
                if (isEmpty(code)) {
                    return Backend.fail("请输入验证码");
                }
                if (backend.lastCode(phone, LOGIN) == null) {
                    return Backend.fail("请先获取验证码");
                }
                if (!backend.checkCode(phone, LOGIN, code)) {
                    return Backend.fail("验证码错误");
                }
                User user = backend.userFor(phone);
                JSONObject data = user.toJson();
                data.put("token", backend.issueToken(user));
                return Backend.ok("登录成功", data);
            }
        });

        // {token}
        backend.registerSignedIn("Api/User/getUserInfo", new Backend.SignedIn() {
            @Override
            public JSONObject handle(User user, Map<String, String> params) {
                JSONObject data = user.toJson();
                data.put("token", params.get("token"));
                return Backend.ok(data);
            }
        });

        // {token} plus {user_nick_name} or {user_logo} or {province, city, area}
        backend.registerSignedIn("Api/User/editUserInfo", new Backend.SignedIn() {
            @Override
            public JSONObject handle(User user, Map<String, String> params) {
                boolean changed = false;
                for (String field : EDITABLE) {
                    String value = params.get(field);
                    if (value == null) {
                        continue;
                    }
                    changed = true;
                    switch (field) {
                        case "user_nick_name":
                            user.user_nick_name = value;
                            break;
                        case "user_logo":
                            user.user_logo = value;
                            break;
                        case "province":
                            user.province = value;
                            break;
                        case "city":
                            user.city = value;
                            break;
                        default:
                            user.area = value;
                            break;
                    }
                }
                if (!changed) {
                    return Backend.fail("没有要修改的信息");
                }
                return Backend.ok("修改成功", null);
            }
        });
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
