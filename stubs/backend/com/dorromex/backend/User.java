// Backend replacement (a stand-in for the app's server): a user, kept in memory by phone.
// The fields are those the app reads from the login and getUserInfo replies.
package com.dorromex.backend;

import com.alibaba.fastjson.JSONObject;

public class User {

    public String user_id;
    public String user_phone;
    public String user_nick_name = "";
    public String user_logo = "";
    public String user_realname = "";
    public String sex = "";
    public String age;
    public String province = "";
    public String city = "";
    public String area = "";
    /** Balance, a decimal string. */
    public String money = "0.00";
    /** 1 once a pay password is set, else 0. */
    public int is_pay_pwd;
    /** The pay password (six digits), null until set; not sent to the app. */
    public String pay_password;
    /** Real-name check: "0" none, "1" under review, "2" passed, "3" refused. */
    public String user_type = "0";
    /** Skill check, same values as user_type. */
    public String skill_type = "0";
    public String invite_code;
    public String parent_user_nick_name = "";

    User(String user_id, String user_phone) {
        this.user_id = user_id;
        this.user_phone = user_phone;
        this.user_nick_name = "用户" + user_phone.substring(Math.max(0, user_phone.length() - 4));
        this.invite_code = String.valueOf(100000 + Integer.parseInt(user_id));
    }

    /** Sets the balance (the server's own call; a test's way to fund a user), in yuan. */
    public void setBalance(String amount) {
        money = new java.math.BigDecimal(amount).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** The user as the getUserInfo reply carries it. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("user_id", user_id);
        json.put("user_phone", user_phone);
        json.put("user_nick_name", user_nick_name);
        json.put("user_logo", user_logo);
        json.put("user_realname", user_realname);
        json.put("sex", sex);
        json.put("age", age);
        json.put("province", province);
        json.put("city", city);
        json.put("area", area);
        json.put("money", money);
        json.put("is_pay_pwd", is_pay_pwd);
        json.put("user_type", user_type);
        json.put("skill_type", skill_type);
        json.put("invite_code", invite_code);
        json.put("parent_user_nick_name", parent_user_nick_name);
        return json;
    }
}
