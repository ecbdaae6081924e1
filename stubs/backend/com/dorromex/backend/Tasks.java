// Backend replacement (a stand-in for the app's server): tasks and the orders they become.
// Api/Index/index, Api/Index/AdList, Api/Task/getmoney, Api/Task/areaPrice, Api/Task/addTask,
// Api/Pay/doAccountPay, Api/Pay/choose, Api/Task/taskList,
// Api/Task/taskInfo, Api/Task/takeTask.
//
// The model: one Task record is both the customer's posted task and, once taken, the order
// (same id and order_no). Its state uses the codes the order screens read (ui/order/OrderAdapter,
// ui/service/order/OrderAdapter, both OrderDetailActivity files):
//   0 UNPAID   posted, not paid yet (nowhere in the task hall)
//   1 OPEN     paid, in the task hall ("待接单")
//   2 TAKEN    taken by a provider ("已接单")
//   3 进行中 (service started), 4 验收中 (finished, awaiting the customer's check), 5 已完成,
//   6 已取消; any other code shows as 已退单.
// Amounts are decimal strings in yuan with two decimals. Price type 1: the customer pays
// task_price + make_price (the information service fee); price type 2 (price agreed on site):
// the customer pays the deposit. Seed: "task" {earnest_money, make_price, price_unit} and "area_prices".
// Tasks.of(backend) gives the records of one server; add(user, params) posts one as addTask does.
// The order endpoints are in Orders.
package com.dorromex.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

public class Tasks {

    public static final int UNPAID = 0, OPEN = 1, TAKEN = 2;
    private static final int PAGE = 10;
    private static final Map<Backend, Tasks> ALL = new WeakHashMap<>();

    /** A task, and the order it becomes once taken. */
    public static class Task {
        public String id, order_no;
        /** The customer who posted it, and the provider who took it (null until then). */
        public User user, provider;
        /** The category (a leaf of the seed's categories) and its name. */
        public String type_id, f_tname;
        public String title, demand, region, address, province, city, area, latitude, longitude;
        public int price_type;
        public String task_price, deposit, make_price, task_total;
        public String duration;
        public int state;
        /** Posted, due (posted + duration days), taken. */
        public String start_time, end_time, task_time;
        /** The last payment order made for the Alipay/WeChat SDK (it stays unpaid here), or null. */
        public String pay_no;
        /** Once an order (Orders): the price agreed on site, 0 none, 1 proposed, 2 agreed and paid; its amount. */
        public int negotiated_type;
        public String order_amount;
        /** Service notes, picture URLs and times: start and finish (provider), check (customer). */
        public String service_start_time, service_start_desc, service_finish_time, service_finish_desc;
        public String check_finish_time, check_finish_desc, cancel_time, chargeback_time, chargeback_reason;
        public List<String> service_start_img = new ArrayList<>(), service_finish_img = new ArrayList<>(), check_finish_img = new ArrayList<>();
        /** Deleted from the customer's and from the provider's list. */
        public boolean user_deleted, provider_deleted;
    }

    public final List<Task> tasks = new ArrayList<>();
    private final Backend backend;

    private Tasks(Backend backend) {
        this.backend = backend;
    }

    public static synchronized Tasks of(Backend backend) {
        return ALL.computeIfAbsent(backend, Tasks::new);
    }

    public synchronized Task task(String id) {
        for (Task task : tasks) {
            if (task.id.equals(id)) {
                return task;
            }
        }
        return null;
    }

    /** Posts a task for the user (unpaid) with addTask's params; the amounts come from the seed. */
    public synchronized Task add(User user, Map<String, String> params) {
        JSONObject config = backend.seed().getJSONObject("task");
        Task task = new Task();
        task.id = String.valueOf(tasks.size() + 1);
        task.order_no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + (100000 + tasks.size() + 1);
        task.user = user;
        task.type_id = params.get("type_id");
        task.f_tname = category(task.type_id).getString("name");
        task.title = params.get("title");
        task.demand = params.get("demand");
        task.region = params.get("region");
        task.address = params.get("address");
        task.province = params.get("province");
        task.city = params.get("city");
        task.area = params.get("area");
        task.latitude = params.get("latitude");
        task.longitude = params.get("longitude");
        task.price_type = "2".equals(params.get("price_type")) ? 2 : 1;
        task.duration = params.get("duration");
        BigDecimal price = money(task.price_type == 1 ? params.get("task_price") : "0");
        BigDecimal fee = money(task.price_type == 1 ? config.getString("make_price") : "0");
        BigDecimal deposit = money(task.price_type == 2 ? config.getString("earnest_money") : "0");
        task.task_price = price.toPlainString();
        task.make_price = fee.toPlainString();
        task.deposit = deposit.toPlainString();
        task.task_total = price.add(fee).add(deposit).toPlainString();
        long now = System.currentTimeMillis();
        task.start_time = time(now);
        task.end_time = time(now + 86400000L * Integer.parseInt(task.duration == null ? "0" : task.duration));
        tasks.add(task);
        return task;
    }

    static void install(final Backend backend) {
        final Tasks store = of(backend);

        // {}: the service phone and the notice shown before posting.
        backend.register("Api/Index/index", params -> Backend.ok(backend.seed().getJSONObject("service")));

        // {show_position}: the banners of that slot.
        backend.register("Api/Index/AdList", params -> {
            JSONArray list = new JSONArray();
            for (Object o : backend.seed().getJSONArray("banners")) {
                if (((JSONObject) o).getString("show_position").equals(params.get("show_position"))) {
                    list.add(o);
                }
            }
            return Backend.ok(list);
        });

        // {token}: the deposit of a task whose price is agreed on site.
        backend.registerSignedIn("Api/Task/getmoney", (user, params) -> {
            JSONObject data = new JSONObject();
            data.put("EARNEST_MONRY", backend.seed().getJSONObject("task").getString("earnest_money"));
            return Backend.ok(data);
        });

        // {token, classify_id, province, city, area}: the category's price there and its unit.
        backend.registerSignedIn("Api/Task/areaPrice", (user, params) -> {
            JSONObject type = store.category(params.get("classify_id"));
            if (type == null) {
                return Backend.fail("请选择服务类别");
            }
            JSONObject data = new JSONObject();
            data.put("SERVICE_DEPOSIT", type.getString("task_price"));
            data.put("price_unit", backend.seed().getJSONObject("task").getString("price_unit"));
            for (Object o : backend.seed().getJSONArray("area_prices")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("classify_id").equals(params.get("classify_id")) && p.getString("province").equals(params.get("province"))
                        && p.getString("city").equals(params.get("city")) && p.getString("area").equals(params.get("area"))) {
                    data.put("SERVICE_DEPOSIT", p.getString("price"));
                    data.put("price_unit", p.getString("price_unit"));
                }
            }
            return Backend.ok(data);
        });

        // {token, type_id, type_name, longitude, latitude, region, address, price_type, task_price (1),
        //  deposit (2), title, demand, duration, province, city, area}: posts it unpaid.
        backend.registerSignedIn("Api/Task/addTask", (user, params) -> {
            if (store.category(params.get("type_id")) == null) {
                return Backend.fail("请选择服务类别");
            }
            if (isEmpty(params.get("address"))) {
                return Backend.fail("请输入详细地址");
            }
            if ("1".equals(params.get("price_type")) && money(params.get("task_price")).signum() <= 0) {
                return Backend.fail("请输入服务价格");
            }
            Task task = store.add(user, params);
            JSONObject data = new JSONObject(true);
            data.put("deposit", task.deposit);
            data.put("task_id", task.id);
            data.put("price_type", task.price_type);
            data.put("task_price", task.task_price);
            data.put("make_price", task.make_price);
            data.put("task_total", task.task_total);
            data.put("user_money", user.money);
            return Backend.ok("发布成功", data);
        });

        // {token, order_amount, task_id, user_pay_pwd, type, remark}: pays the task from the balance.
        backend.registerSignedIn("Api/Pay/doAccountPay", (user, params) -> {
            Task task = store.unpaid(user, params.get("task_id"));
            if (task == null) {
                return Backend.fail("任务不存在或已支付");
            }
            if (user.pay_password == null || !user.pay_password.equals(params.get("user_pay_pwd"))) {
                return Backend.fail(user.pay_password == null ? "请设置支付密码" : "支付密码错误");
            }
            BigDecimal left = money(user.money).subtract(money(task.task_total));
            if (left.signum() < 0) {
                return Backend.fail("余额不足");
            }
            user.setBalance(left.toPlainString());
            Wallet.bill(user, 2, "-" + task.task_total, "支付任务 " + task.title);
            task.state = OPEN;
            return Backend.ok("支付成功", null);
        });

        // {token, pay_type (1 Alipay, 2 WeChat), pay_way, task_id, money, remark}: a payment order
        // for the SDK; the task stays unpaid until the payment platform says otherwise.
        backend.registerSignedIn("Api/Pay/choose", (user, params) -> {
            Task task = store.unpaid(user, params.get("task_id"));
            if (task == null) {
                return Backend.fail("任务不存在或已支付");
            }
            task.pay_no = "P" + task.order_no + System.currentTimeMillis() % 100000;
            if ("1".equals(params.get("pay_type"))) {
                return Backend.ok("out_trade_no=" + task.pay_no + "&total_amount=" + task.task_total + "&subject=" + task.title);
            }
            JSONObject data = new JSONObject(true);
            data.put("appid", "");
            data.put("partnerid", "");
            data.put("prepayid", task.pay_no);
            data.put("package", "Sign=WXPay");
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("sign", "");
            return Backend.ok(data);
        });

        // {token, classify_id (-1 all), latitude, longitude, page, province, city, area}: the open
        // tasks of that category in that city, newest first, PAGE a page.
        backend.register("Api/Task/taskList", params -> {
            JSONArray list = new JSONArray();
            int page = Integer.parseInt(params.get("page"));
            int skip = (page - 1) * PAGE;
            for (int i = store.tasks.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                Task task = store.tasks.get(i);
                if (task.state != OPEN || !Objects.equals(task.city, params.get("city"))
                        || !"-1".equals(params.get("classify_id")) && !store.under(task.type_id, params.get("classify_id"))
                        || skip-- > 0) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                row.put("id", task.id);
                row.put("order_no", task.order_no);
                row.put("f_tname", task.f_tname);
                row.put("title", task.title);
                row.put("start_time", task.start_time);
                row.put("address", task.region + task.address);
                row.put("distance", distance(task, params.get("latitude"), params.get("longitude")));
                row.put("task_price", task.task_price);
                row.put("price_type", task.price_type);
                list.add(row);
            }
            return Backend.ok(list);
        });

        // {token, id}
        backend.register("Api/Task/taskInfo", params -> {
            Task task = store.task(params.get("id"));
            if (task == null) {
                return Backend.fail("任务不存在");
            }
            JSONObject data = new JSONObject(true);
            data.put("user_realname", isEmpty(task.user.user_realname) ? task.user.user_nick_name : task.user.user_realname);
            data.put("user_phone", task.user.user_phone);
            data.put("f_tname", task.f_tname);
            data.put("title", task.title);
            data.put("demand", task.demand);
            data.put("address", task.region + task.address);
            data.put("start_time", task.start_time);
            data.put("task_price", task.task_price);
            data.put("latitude", task.latitude);
            data.put("longitude", task.longitude);
            return Backend.ok(data);
        });

        // {token, task_id}: a verified provider with the task's skill takes an open task.
        backend.registerSignedIn("Api/Task/takeTask", (user, params) -> {
            Task task = store.task(params.get("task_id"));
            if (task == null) {
                return Backend.fail("任务不存在");
            }
            if (!"2".equals(user.user_type)) {
                return Backend.fail("请先实名认证");
            }
            if (!store.certified(user, task.type_id)) {
                return Backend.fail("未认证当前服务技能");
            }
            if (task.state != OPEN) {
                return Backend.fail("该任务已被接单");
            }
            task.provider = user;
            task.state = TAKEN;
            task.task_time = time(System.currentTimeMillis());
            JSONObject data = new JSONObject();
            data.put("order_no", task.order_no);
            return Backend.ok("接单成功", data);
        });
    }

    private synchronized Task unpaid(User user, String id) {
        Task task = task(id);
        return task != null && task.user == user && task.state == UNPAID ? task : null;
    }

    /** The user has a passed skill certification for this category or one above it. */
    private boolean certified(User user, String typeId) {
        for (Object o : Identity.skills(user)) {
            JSONObject skill = (JSONObject) o;
            if ("1".equals(skill.getString("status")) && under(typeId, skill.getString("type_id"))) {
                return true;
            }
        }
        return false;
    }

    /** typeId is the category id or lies below it. */
    private boolean under(String typeId, String id) {
        for (JSONObject type = category(typeId); type != null; type = category(type.getString("pid"))) {
            if (type.getString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject category(String id) {
        for (Object o : backend.seed().getJSONArray("categories")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** "850m" or "2.3km" from the given position to the task, "" when either is unknown. */
    private static String distance(Task task, String latitude, String longitude) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(latitude)), lat2 = Math.toRadians(Double.parseDouble(task.latitude));
            double dLng = Math.toRadians(Double.parseDouble(task.longitude) - Double.parseDouble(longitude));
            double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            double metres = 2 * 6371000 * Math.asin(Math.sqrt(a));
            return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
        } catch (RuntimeException e) {
            return "";
        }
    }

    static BigDecimal money(String amount) {
        try {
            return new BigDecimal(amount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
