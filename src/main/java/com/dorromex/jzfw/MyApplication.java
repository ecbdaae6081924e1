package com.dorromex.jzfw;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dorromex.jzfw.ui.login.LoginActivity;
import com.dorromex.jzfw.ui.main.UserBean;
import com.dorromex.jzfw.util.PreferencesUtils;
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil;

/**
 * The application. The sign-in (token and user) is kept in the same preferences LoginPresent
 * writes: PreferencesUtils "token" / "userInfo" and SharedPreferencesUtil "token".
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate below has run, so getInstance() must not be used earlier in process
     * start.
     */
    private static MyApplication instance;

    /**
     * The signed-in user (an empty bean when there is none), read back from "userInfo" at start.
     * A field, not getUser(): Context already has a getUser() returning a UserHandle.
     */
    public UserBean user;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String userInfo = PreferencesUtils.getString(this, "userInfo");
        // An empty "userInfo" or a parse that yields null both fall through to an empty bean, so
        // user is not null once onCreate returns.
        user = TextUtils.isEmpty(userInfo) ? null : JSON.parseObject(userInfo, UserBean.class);
        if (user == null) {
            user = new UserBean();
        }
    }

    public String getToken() {
        return PreferencesUtils.getString(this, "token");
    }

    public void setToken(String token) {
        // Written to both stores because readers differ: getToken, and with it Net, reads
        // PreferencesUtils, while some screens read SharedPreferencesUtil "token".
        PreferencesUtils.putString(this, "token", token);
        SharedPreferencesUtil.getSPInstance(this).putSP("token", token);
    }

    public void setUser(UserBean user) {
        this.user = user != null ? user : new UserBean();
        // A null user keeps an empty bean in memory but writes null, so the next start also begins
        // with an empty bean.
        PreferencesUtils.putString(this, "userInfo", user == null ? null : JSON.toJSONString(user));
    }

    /**
     * Clears the sign-in and opens the login screen as a new task.
     */
    public void reLogin() {
        // Both stores are cleared so no reader of either keeps the old sign-in.
        user = new UserBean();
        PreferencesUtils.putString(this, "token", null);
        PreferencesUtils.putString(this, "userInfo", null);
        SharedPreferencesUtil.getSPInstance(this).putSP("token", null);
        SharedPreferencesUtil.getSPInstance(this).putSP("userInfo", null);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required to start an activity from the Application context; CLEAR_TASK drops
        // the old back stack, so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
