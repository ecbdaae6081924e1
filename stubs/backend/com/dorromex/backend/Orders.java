// Backend replacement (a stand-in for the app's server): the orders, i.e. the taken tasks of
// Tasks seen by their customer (ui.order) and their provider (ui.service.order).
// Api/Order/userOrderList, getOrderInfo, delOrder, cancelOrder, checkService, complaint_type,
// complaint, enter_price, negotiatedPricePay, enterprice; serviceOrderList, rebackOrder,
// negotiatedPrice, startService, finishService.
// States as in Tasks; RETURNED (7) is an order the provider gave back (shown as 已退单).
package com.dorromex.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import static com.dorromex.backend.Tasks.isEmpty;
import static com.dorromex.backend.Tasks.money;
import static com.dorromex.backend.Tasks.time;

public class Orders {

    public static final int STARTED = 3, FINISHED = 4, DONE = 5, CANCELLED = 6, RETURNED = 7;
    private static final int PAGE = 10;

    private static final Map<Backend, List<JSONObject>> COMPLAINTS = new WeakHashMap<>();

    /** The complaints this server took, as sent: {user_id, order_no, type, content, img}. */
    public static synchronized List<JSONObject> complaints(Backend backend) {
        return COMPLAINTS.computeIfAbsent(backend, b -> new ArrayList<>());
    }

    static void install(final Backend backend) {
        final Tasks store = Tasks.of(backend);

        // {token, type (0 all, else the state), page}: the customer's orders, newest first.
        backend.registerSignedIn("Api/Order/userOrderList", (user, params) -> {
            int type = Integer.parseInt(params.get("type"));
            int skip = (Integer.parseInt(params.get("page")) - 1) * PAGE;
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (int i = store.tasks.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                    Tasks.Task t = store.tasks.get(i);
                    if (t.user == user && !t.user_deleted && t.state != Tasks.UNPAID && (type == 0 || t.state == type) && skip-- <= 0) {
                        list.add(row(t));
                    }
                }
            }
            return Backend.ok(list);
        });

        // {token, type (0 all, else the state), page}: the provider's orders, newest taken first.
        backend.registerSignedIn("Api/Order/serviceOrderList", (user, params) -> {
            int type = Integer.parseInt(params.get("type"));
            int skip = (Integer.parseInt(params.get("page")) - 1) * PAGE;
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (int i = store.tasks.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                    Tasks.Task t = store.tasks.get(i);
                    if (t.provider == user && !t.provider_deleted && (type == 0 || t.state == type) && skip-- <= 0) {
                        list.add(row(t));
                    }
                }
            }
            return Backend.ok(list);
        });

        // {token, order_no, task_id, chargeback_reason}: the provider gives back a taken or started
        // order; what the customer paid goes back to the balance.
        backend.register("Api/Order/rebackOrder", params -> {
            User user = backend.user(params);
            Tasks.Task t = order(store, user, params);
            if (t == null || t.provider != user || t.state != Tasks.TAKEN && t.state != STARTED) {
                return Backend.fail("订单当前状态不能退单");
            }
            if (isEmpty(params.get("chargeback_reason"))) {
                return Backend.fail("请输入退单理由");
            }
            Wallet.credit(t.user, total(t), "服务者退单退款 " + t.order_no);
            t.state = RETURNED;
            t.chargeback_time = time(System.currentTimeMillis());
            t.chargeback_reason = params.get("chargeback_reason");
            return Backend.ok("退单成功", null);
        });

        // {token, order_no, order_amount}: the provider proposes the price of a started on-site-priced order.
        backend.register("Api/Order/negotiatedPrice", params -> {
            User user = backend.user(params);
            Tasks.Task t = order(store, user, params);
            if (t == null || t.provider != user || t.state != STARTED || t.price_type != 2 || t.negotiated_type != 0) {
                return Backend.fail("订单当前状态不能议价");
            }
            if (money(params.get("order_amount")).signum() <= 0) {
                return Backend.fail("请输入价格");
            }
            t.order_amount = money(params.get("order_amount")).toPlainString();
            t.negotiated_type = 1;
            return Backend.ok("已提交议价", null);
        });

        // {token, order_no, task_id, desc, image (comma-joined URLs)}: the provider starts a taken order.
        backend.register("Api/Order/startService", params -> {
            User user = backend.user(params);
            Tasks.Task t = order(store, user, params);
            if (t == null || t.provider != user || t.state != Tasks.TAKEN) {
                return Backend.fail("订单当前状态不能开始服务");
            }
            t.state = STARTED;
            t.service_start_time = time(System.currentTimeMillis());
            t.service_start_desc = params.get("desc");
            t.service_start_img = pictures(params.get("image"));
            return Backend.ok("已开始服务", null);
        });

        // {token, order_no, task_id, desc, image}: the provider finishes a started order (an on-site
        // price must be agreed and paid first); the customer then checks it.
        backend.register("Api/Order/finishService", params -> {
            User user = backend.user(params);
            Tasks.Task t = order(store, user, params);
            if (t == null || t.provider != user || t.state != STARTED || t.price_type == 2 && t.negotiated_type != 2) {
                return Backend.fail(t != null && t.state == STARTED ? "客户尚未确认价格" : "订单当前状态不能完成服务");
            }
            t.state = FINISHED;
            t.service_finish_time = time(System.currentTimeMillis());
            t.service_finish_desc = params.get("desc");
            t.service_finish_img = pictures(params.get("image"));
            return Backend.ok("已完成服务", null);
        });

        // {token, order_no}: the order as its customer or provider sees it.
        backend.register("Api/Order/getOrderInfo", params -> {
            Tasks.Task t = order(store, backend.user(params), params);
            if (t == null) {
                return Backend.fail("订单不存在");
            }
            JSONObject data = row(t);
            data.put("region", t.region);
            data.put("address", t.address);
            data.put("latitude", t.latitude);
            data.put("longitude", t.longitude);
            data.put("make_service_price", money(t.make_price).toPlainString());
            data.put("order_total", total(t));
            data.put("make_user_realname", name(t.user));
            data.put("make_user_phone", t.user.user_phone);
            data.put("make_user_logo", t.user.user_logo);
            data.put("take_user_realname", t.provider == null ? "" : name(t.provider));
            data.put("take_user_phone", t.provider == null ? "" : t.provider.user_phone);
            data.put("take_user_logo", t.provider == null ? "" : t.provider.user_logo);
            for (String k : Arrays.asList("service_start_time", "service_start_desc", "service_start_img", "service_finish_time",
                    "service_finish_desc", "service_finish_img", "check_finish_time", "check_finish_desc", "check_finish_img",
                    "chargeback_time", "chargeback_reason")) {
                try {
                    data.put(k, Tasks.Task.class.getField(k).get(t));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return Backend.ok(data);
        });

        // {token, order_no}: a closed order (done, cancelled or returned) leaves the user's list.
        backend.register("Api/Order/delOrder", params -> {
            User user = backend.user(params);
            Tasks.Task t = order(store, user, params);
            if (t == null || t.state < DONE) {
                return Backend.fail(t == null ? "订单不存在" : "订单未结束，不能删除");
            }
            if (t.user == user) {
                t.user_deleted = true;
            } else {
                t.provider_deleted = true;
            }
            return Backend.ok("删除成功", null);
        });

        // {token, order_no}: the customer cancels a paid order nobody has taken; the payment goes back to the balance.
        backend.register("Api/Order/cancelOrder", params -> {
            User user = backend.user(params);
            Tasks.Task t = order(store, user, params);
            if (t == null || t.user != user || t.state != Tasks.OPEN) {
                return Backend.fail("订单已接单，不能取消");
            }
            t.state = CANCELLED;
            t.cancel_time = time(System.currentTimeMillis());
            Wallet.credit(user, t.task_total, "取消订单退款 " + t.order_no);
            return Backend.ok("取消成功", null);
        });

        // {token, order_no, task_id, desc, image (comma-joined URLs)}: the customer accepts finished
        // work; the provider is paid the price (less the platform fee), and a deposit goes back.
        backend.register("Api/Order/checkService", params -> {
            User user = backend.user(params);
            Tasks.Task t = order(store, user, params);
            if (t == null || t.user != user || t.state != FINISHED) {
                return Backend.fail("订单不在验收中");
            }
            t.state = DONE;
            t.check_finish_time = time(System.currentTimeMillis());
            t.check_finish_desc = params.get("desc");
            t.check_finish_img = pictures(params.get("image"));
            Wallet.credit(t.provider, price(t), "订单收入 " + t.order_no);
            if (money(t.deposit).signum() > 0) {
                Wallet.credit(user, t.deposit, "保证金退还 " + t.order_no);
            }
            return Backend.ok("验收成功", null);
        });

        // {token}: the complaint types.
        backend.registerSignedIn("Api/Order/complaint_type", (user, params) ->
                Backend.ok(backend.seed().getJSONArray("complaint_types")));

        // {token, type, content, img, order_no}: a complaint about an order of the user's.
        backend.register("Api/Order/complaint", params -> {
            User user = backend.user(params);
            if (order(store, user, params) == null) {
                return Backend.fail("订单不存在");
            }
            if (isEmpty(params.get("type")) || isEmpty(params.get("content"))) {
                return Backend.fail(isEmpty(params.get("type")) ? "请选择类型" : "请输入内容");
            }
            JSONObject c = new JSONObject(true);
            c.put("user_id", user.user_id);
            for (String k : Arrays.asList("order_no", "type", "content", "img")) {
                c.put(k, params.get(k));
            }
            complaints(backend).add(c);
            return Backend.ok("投诉成功", null);
        });

        // {token, order_no}: the price the provider proposed, for the customer to confirm and pay.
        backend.register("Api/Order/enter_price", params -> {
            User user = backend.user(params);
            Tasks.Task t = proposed(store, user, params);
            if (t == null) {
                return Backend.fail("订单没有待确认的价格");
            }
            JSONObject data = new JSONObject(true);
            data.put("order_no", t.order_no);
            data.put("task_price", money(t.order_amount).toPlainString());
            data.put("make_price", money(t.make_price).toPlainString());
            data.put("task_total", due(t).toPlainString());
            data.put("user_money", user.money);
            return Backend.ok(data);
        });

        // {token, order_no, order_amount, user_pay_pwd}: pays the proposed price from the balance.
        backend.register("Api/Order/negotiatedPricePay", params -> {
            User user = backend.user(params);
            Tasks.Task t = proposed(store, user, params);
            if (t == null) {
                return Backend.fail("订单没有待确认的价格");
            }
            if (user.pay_password == null || !user.pay_password.equals(params.get("user_pay_pwd"))) {
                return Backend.fail(user.pay_password == null ? "请设置支付密码" : "支付密码错误");
            }
            BigDecimal left = money(user.money).subtract(due(t));
            if (left.signum() < 0) {
                return Backend.fail("余额不足");
            }
            user.setBalance(left.toPlainString());
            Wallet.bill(user, 2, "-" + due(t).toPlainString(), "支付协商价格 " + t.order_no);
            t.negotiated_type = 2;
            return Backend.ok("支付成功", null);
        });

        // {token, order_no, order_amount, pay_type (1 Alipay, 2 WeChat)}: a payment order for the
        // SDK; the price stays unpaid until the payment platform says otherwise.
        backend.register("Api/Order/enterprice", params -> {
            Tasks.Task t = proposed(store, backend.user(params), params);
            if (t == null) {
                return Backend.fail("订单没有待确认的价格");
            }
            t.pay_no = "P" + t.order_no + System.currentTimeMillis() % 100000;
            if ("1".equals(params.get("pay_type"))) {
                return Backend.ok("out_trade_no=" + t.pay_no + "&total_amount=" + due(t) + "&subject=" + t.title);
            }
            JSONObject data = new JSONObject(true);
            data.put("appid", "");
            data.put("partnerid", "");
            data.put("prepayid", t.pay_no);
            data.put("package", "Sign=WXPay");
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("sign", "");
            return Backend.ok(data);
        });
    }

    /** The order of this number whose customer or provider is the user, or null. */
    private static Tasks.Task order(Tasks store, User user, Map<String, String> params) {
        synchronized (store) {
            for (Tasks.Task t : store.tasks) {
                if (user != null && t.order_no.equals(params.get("order_no")) && (t.user == user || t.provider == user)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The user's order in service whose on-site price the provider proposed, or null. */
    private static Tasks.Task proposed(Tasks store, User user, Map<String, String> params) {
        Tasks.Task t = order(store, user, params);
        return t != null && t.user == user && t.state == STARTED && t.price_type == 2 && t.negotiated_type == 1 ? t : null;
    }

    /** What the customer pays for the agreed price. */
    private static BigDecimal due(Tasks.Task t) {
        return money(t.order_amount).add(money(t.make_price));
    }

    /** Paid so far: the posting payment and, once paid, the agreed price. */
    private static String total(Tasks.Task t) {
        return (t.negotiated_type == 2 ? money(t.task_total).add(due(t)) : money(t.task_total)).toPlainString();
    }

    /** The order's price, without the platform fee: the agreed one once paid, else the posted one. */
    private static String price(Tasks.Task t) {
        return money(t.negotiated_type == 2 ? t.order_amount : t.task_price).toPlainString();
    }

    private static String name(User u) {
        return isEmpty(u.user_realname) ? u.user_nick_name : u.user_realname;
    }

    static List<String> pictures(String image) {
        List<String> list = new ArrayList<>();
        for (String s : image == null ? new String[0] : image.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    /** The list row (the OrderBean fields). */
    private static JSONObject row(Tasks.Task t) {
        JSONObject row = new JSONObject(true);
        row.put("order_no", t.order_no);
        row.put("task_id", t.id);
        row.put("f_tname", t.f_tname);
        row.put("task_title", t.title);
        row.put("task_content", t.demand);
        row.put("start_time", t.start_time);
        row.put("end_time", t.end_time);
        row.put("task_time", t.task_time);
        row.put("cancel_time", t.cancel_time);
        row.put("task_price", price(t));
        row.put("deposit", t.deposit);
        row.put("state", t.state);
        row.put("price_type", t.price_type);
        row.put("negotiated_type", t.negotiated_type);
        return row;
    }
}
