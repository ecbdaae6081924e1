// Backend replacement (a stand-in for the app's server): the mine tab's regions, phone change and
// pay password. Api/Region/getDataByParentId, Api/User/UpdatePhone, Api/User/SetPaymentPwd,
// Api/User/updatePaymentPwd, Api/User/forgotPaymentPwd, Api/User/valid_payment.
package com.dorromex.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Profile {

    static void install(final Backend backend) {

        // {token [, parent_id]}: the regions under parent_id ("0", the top level, when absent).
        backend.registerSignedIn("Api/Region/getDataByParentId", new Backend.SignedIn() {
            @Override
            public JSONObject handle(User user, Map<String, String> params) {
                String parent = params.containsKey("parent_id") ? params.get("parent_id") : "0";
                JSONArray regions = backend.seed().getJSONArray("regions");
                JSONArray data = new JSONArray();
                for (int i = 0; i < regions.size(); i++) {
                    JSONObject region = regions.getJSONObject(i);
                    if (parent.equals(region.getString("parent_id"))) {
                        JSONObject row = new JSONObject(true);
                        row.put("id", region.getString("id"));
                        row.put("region_name", region.getString("region_name"));
                        data.add(row);
                    }
                }
                return Backend.ok(data);
            }
        });

        // {token, code (sent to the current phone, type 2), new_user_phone, new_code (type 3)}
        backend.registerSignedIn("Api/User/UpdatePhone", new Backend.SignedIn() {
            @Override
            public JSONObject handle(User user, Map<String, String> params) {
                String phone = params.get("new_user_phone");
                if (isEmpty(phone)) {
                    return Backend.fail("请输入新手机号");
                }
                if (!backend.checkCode(user.user_phone, "2", params.get("code"))
                        || !backend.checkCode(phone, "3", params.get("new_code"))) {
                    return Backend.fail("验证码错误");
                }
                if (backend.userByPhone(phone) != null) {
                    return Backend.fail("该手机号已注册");
                }
                backend.changePhone(user, phone);
                return Backend.ok("手机号修改成功", null);
            }
        });

        // {token, user_phone, code (type 4), pay_password}
        backend.registerSignedIn("Api/User/SetPaymentPwd", new Backend.SignedIn() {
            @Override
            public JSONObject handle(User user, Map<String, String> params) {
                if (!backend.checkCode(user.user_phone, "4", params.get("code"))) {
                    return Backend.fail("验证码错误");
                }
                return setPassword(user, params.get("pay_password"), "支付密码设置成功");
            }
        });

        // {token, payment_password (the old one), new_pwd}
        backend.registerSignedIn("Api/User/updatePaymentPwd", new Backend.SignedIn() {
            @Override
            public JSONObject handle(User user, Map<String, String> params) {
                if (user.pay_password == null) {
                    return Backend.fail("请先设置支付密码");
                }
                if (!user.pay_password.equals(params.get("payment_password"))) {
                    return Backend.fail("原支付密码错误");
                }
                return setPassword(user, params.get("new_pwd"), "支付密码修改成功");
            }
        });

        // {token, code (type 5), new_pwd}
        backend.registerSignedIn("Api/User/forgotPaymentPwd", new Backend.SignedIn() {
            @Override
            public JSONObject handle(User user, Map<String, String> params) {
                if (!backend.checkCode(user.user_phone, "5", params.get("code"))) {
                    return Backend.fail("验证码错误");
                }
                return setPassword(user, params.get("new_pwd"), "支付密码重置成功");
            }
        });

        // {token [, pay_password, type]}: without pay_password, whether one is set (PayActivity,
        // ConfirmMoneyActivity); with it, whether it is right (CashoutActivity).
        backend.registerSignedIn("Api/User/valid_payment", new Backend.SignedIn() {
            @Override
            public JSONObject handle(User user, Map<String, String> params) {
                if (user.pay_password == null) {
                    return Backend.fail("请设置支付密码");
                }
                if (params.containsKey("pay_password") && !user.pay_password.equals(params.get("pay_password"))) {
                    return Backend.fail("支付密码错误");
                }
                return Backend.ok("验证成功", null);
            }
        });
    }

    /** Sets the pay password when it is six digits. */
    private static JSONObject setPassword(User user, String password, String msg) {
        if (password == null || !password.matches("\\d{6}")) {
            return Backend.fail("请输入6位数字支付密码");
        }
        user.pay_password = password;
        user.is_pay_pwd = 1;
        return Backend.ok(msg, null);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
