// Backend replacement (a stand-in for the app's server): the wallet. Api/Wallet/bill,
// api/recharge/recharge, Api/User/bindAccountList, Api/User/bind_account, Api/Alipay/balanceWithdraw.
// A recharge only makes an unpaid order: nothing here pays it, so it never changes the balance.
// Tasks and Orders write the rows of payments, refunds and a provider's income through bill and credit.
package com.dorromex.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class Wallet {

    static final int PAGE_SIZE = 10;

    /** Each user's bill rows, newest first: {bill_type (1 income, 2 expense), change_money, remark, change_time}. */
    private static final Map<User, JSONArray> BILLS = new WeakHashMap<>();
    /** Each user's payout accounts: {type ("1" Alipay, "2" WeChat), realname, account}. */
    private static final Map<User, JSONArray> ACCOUNTS = new WeakHashMap<>();
    /** Each user's recharge orders: {order_sn, pay_type, money, status ("0" unpaid)}. */
    private static final Map<User, JSONArray> ORDERS = new WeakHashMap<>();

    /** Writes a bill row; money is signed as shown ("+" is added by the app for income). */
    public static synchronized void bill(User user, int billType, String money, String remark) {
        JSONObject row = new JSONObject(true);
        row.put("bill_type", billType);
        row.put("change_money", money);
        row.put("remark", remark);
        row.put("change_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list(BILLS, user).add(0, row);
    }

    /** Adds the amount (two decimals) to the user's balance and writes its income row. */
    public static synchronized void credit(User user, String amount, String remark) {
        user.setBalance(new BigDecimal(user.money).add(new BigDecimal(amount)).toPlainString());
        bill(user, 1, amount, remark);
    }

    /** Binds a payout account to the user. */
    public static synchronized void bind(User user, String type, String realname, String account) {
        JSONObject row = new JSONObject(true);
        row.put("type", type);
        row.put("realname", realname);
        row.put("account", account);
        list(ACCOUNTS, user).add(row);
    }

    /** The user's recharge orders. */
    public static synchronized JSONArray orders(User user) {
        return list(ORDERS, user);
    }

    private static JSONArray list(Map<User, JSONArray> lists, User user) {
        return lists.computeIfAbsent(user, u -> new JSONArray());
    }

    static void install(final Backend backend) {

        // {token, page (from 1)}
        backend.registerSignedIn("Api/Wallet/bill", (user, params) -> {
            int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
            JSONArray bills = list(BILLS, user);
            int from = Math.min(bills.size(), (page - 1) * PAGE_SIZE);
            return Backend.ok(new JSONArray(bills.subList(from, Math.min(bills.size(), from + PAGE_SIZE))));
        });

        // {token, pay_type ("1" Alipay, "2" WeChat), money}: an unpaid order, in the form the pay app takes.
        backend.registerSignedIn("api/recharge/recharge", (user, params) -> {
            BigDecimal money = amount(params.get("money"));
            String payType = params.get("pay_type");
            if (money == null) {
                return Backend.fail("请输入正确的充值金额");
            }
            if (!"1".equals(payType) && !"2".equals(payType)) {
                return Backend.fail("请选择支付方式");
            }
            String sn = "CZ" + System.currentTimeMillis() + orders(user).size();
            JSONObject order = new JSONObject(true);
            order.put("order_sn", sn);
            order.put("pay_type", payType);
            order.put("money", money.toPlainString());
            order.put("status", "0");
            orders(user).add(order);
            if ("1".equals(payType)) {
                return Backend.ok("下单成功", "biz_content={\"out_trade_no\":\"" + sn + "\",\"total_amount\":\""
                        + money.toPlainString() + "\",\"subject\":\"余额充值\"}&method=alipay.trade.app.pay");
            }
            JSONObject wx = new JSONObject(true);
            wx.put("appid", "");
            wx.put("partnerid", "");
            wx.put("prepayid", sn);
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", "");
            return Backend.ok("下单成功", wx);
        });

        // {token}
        backend.registerSignedIn("Api/User/bindAccountList", (user, params) -> Backend.ok(list(ACCOUNTS, user)));

        // {token, type, realname, account, phone, code (sent to phone, type 6)}
        backend.registerSignedIn("Api/User/bind_account", (user, params) -> {
            String type = params.get("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                return Backend.fail("请选择账户类型");
            }
            if (isEmpty(params.get("realname")) || isEmpty(params.get("account"))) {
                return Backend.fail("请填写姓名和账号");
            }
            if (!backend.checkCode(params.get("phone"), "6", params.get("code"))) {
                return Backend.fail("验证码错误");
            }
            bind(user, type, params.get("realname"), params.get("account"));
            return Backend.ok("绑定成功", null);
        });

        // {token, money, account, realname, pay_password, type}: debits the balance and writes the bill row.
        backend.registerSignedIn("Api/Alipay/balanceWithdraw", (user, params) -> {
            if (!"2".equals(user.user_type)) {
                return Backend.fail("请实名认证");
            }
            if (user.pay_password == null || !user.pay_password.equals(params.get("pay_password"))) {
                return Backend.fail("支付密码错误");
            }
            BigDecimal money = amount(params.get("money"));
            if (money == null) {
                return Backend.fail("提现金额必须大于0");
            }
            boolean bound = false;
            for (Object o : list(ACCOUNTS, user)) {
                JSONObject account = (JSONObject) o;
                bound |= account.getString("account").equals(params.get("account"))
                        && account.getString("type").equals(params.get("type"));
            }
            if (!bound) {
                return Backend.fail("请选择提现账户");
            }
            BigDecimal balance = new BigDecimal(user.money);
            if (money.compareTo(balance) > 0) {
                return Backend.fail("余额不足");
            }
            user.money = balance.subtract(money).setScale(2).toPlainString();
            bill(user, 2, "-" + money.setScale(2).toPlainString(),
                    ("1".equals(params.get("type")) ? "提现到支付宝 " : "提现到微信 ") + params.get("account"));
            return Backend.ok("提现申请已提交", null);
        });
    }

    /** The amount when it is a positive number with at most two decimals, else null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal money = new BigDecimal(text.trim());
            return money.signum() > 0 && money.scale() <= 2 ? money : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
