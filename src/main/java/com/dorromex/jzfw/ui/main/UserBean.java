package com.dorromex.jzfw.ui.main;

/**
 * The signed-in user, parsed from the login and getUserInfo replies (fastjson and Gson).
 * user_type and skill_type: "0" none, "1" under review, "2" passed, "3" refused.
 */
public class UserBean {

    /**
     * Field names are the reply's JSON keys; fastjson and Gson bind by these names, so renaming a
     * field breaks parsing.
     */
    private String token;
    private String user_id;
    /**
     * An int: a reply without the key leaves 0.
     */
    private int is_pay_pwd;
    /**
     * Compare as strings, e.g. "2" for passed; null when the reply leaves it out.
     */
    private String user_type;
    private String skill_type;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getIs_pay_pwd() {
        return is_pay_pwd;
    }

    public void setIs_pay_pwd(int is_pay_pwd) {
        this.is_pay_pwd = is_pay_pwd;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getSkill_type() {
        return skill_type;
    }

    public void setSkill_type(String skill_type) {
        this.skill_type = skill_type;
    }
}
