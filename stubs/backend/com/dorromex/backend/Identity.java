// Backend replacement (a stand-in for the app's server): identity verification and skills.
// Api/User/authentication, Api/User/company_certification, Api/Classify/classifyList,
// Api/User/skill_certification, Api/User/skill_certification_list, Api/User/skill_certification_del.
// Review is the server's own part: a submission stays pending until review(...) is called.
package com.dorromex.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class Identity {

    /** Each user's skill certifications: {id, type_id, type_name, skill_desc, certification, admin_reason, status}. */
    private static final Map<User, JSONArray> SKILLS = new WeakHashMap<>();
    private static int nextId = 1;

    /**
     * The reviewer's decision on what the user has pending: the identity (user_type "1" becomes
     * "2" or "3") and each skill (status "0" becomes "1" passed or "2" refused, with the reason).
     */
    public static synchronized void review(User user, boolean pass, String reason) {
        if ("1".equals(user.user_type)) {
            user.user_type = pass ? "2" : "3";
        }
        for (Object o : skills(user)) {
            JSONObject skill = (JSONObject) o;
            if ("0".equals(skill.getString("status"))) {
                skill.put("status", pass ? "1" : "2");
                skill.put("admin_reason", pass ? "" : reason);
                user.skill_type = pass ? "2" : "3";
            }
        }
    }

    static JSONArray skills(User user) {
        return SKILLS.computeIfAbsent(user, u -> new JSONArray());
    }

    static void install(final Backend backend) {

        // {token, real_name, id_card, id_card_front, id_card_back, id_card_img}
        backend.registerSignedIn("Api/User/authentication", (user, params) -> submit(user, params,
                "id_card_front", "id_card_back", "id_card_img"));

        // {token, company_name, company_addr, real_name, id_card, user_phone, business_card}
        backend.registerSignedIn("Api/User/company_certification", (user, params) -> submit(user, params,
                "company_name", "business_card"));

        // {pid?}: the categories under pid (top level when absent).
        backend.register("Api/Classify/classifyList", params -> {
            String pid = params.containsKey("pid") ? params.get("pid") : "0";
            JSONArray list = new JSONArray();
            for (Object o : backend.seed().getJSONArray("categories")) {
                if (pid.equals(((JSONObject) o).getString("pid"))) {
                    list.add(o);
                }
            }
            return Backend.ok(list);
        });

        // {token, type_name, type_id ("3, 5" or "[3, 5]"), skill_desc, certification}: one record a type.
        backend.registerSignedIn("Api/User/skill_certification", (user, params) -> {
            String ids = String.valueOf(params.get("type_id")).replaceAll("[\\[\\]\\s]", "");
            JSONArray added = new JSONArray();
            for (String typeId : ids.split(",")) {
                JSONObject type = category(backend, typeId);
                if (type == null) {
                    return Backend.fail("请选择技能");
                }
                JSONObject skill = new JSONObject(true);
                skill.put("id", String.valueOf(nextId++));
                skill.put("type_id", typeId);
                skill.put("type_name", type.getString("name"));
                skill.put("skill_desc", params.get("skill_desc"));
                skill.put("certification", params.get("certification"));
                skill.put("admin_reason", "");
                skill.put("status", "0");
                added.add(skill);
            }
            skills(user).addAll(added);
            user.skill_type = "1";
            return Backend.ok("提交成功，请等待审核", null);
        });

        // {token}
        backend.registerSignedIn("Api/User/skill_certification_list", (user, params) -> Backend.ok(skills(user)));

        // {token, id}
        backend.registerSignedIn("Api/User/skill_certification_del", (user, params) -> {
            boolean removed = skills(user).removeIf(o -> ((JSONObject) o).getString("id").equals(params.get("id")));
            return removed ? Backend.ok("删除成功", null) : Backend.fail("记录不存在");
        });
    }

    /** Takes a verification when the named fields are given; it stays pending ("1") until review. */
    private static JSONObject submit(User user, Map<String, String> params, String... required) {
        for (String field : required) {
            String value = params.get(field);
            if (value == null || value.trim().isEmpty()) {
                return Backend.fail("请完善认证资料");
            }
        }
        if ("1".equals(user.user_type) || "2".equals(user.user_type)) {
            return Backend.fail("1".equals(user.user_type) ? "认证审核中" : "已通过实名认证");
        }
        user.user_realname = params.get("real_name");
        user.user_type = "1";
        return Backend.ok("提交成功，请等待审核", null);
    }

    private static JSONObject category(Backend backend, String id) {
        for (Object o : backend.seed().getJSONArray("categories")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
