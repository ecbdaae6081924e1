// Backend replacement (a stand-in for the app's server): team, franchisee and operator
// applications, help questions and feedback.
// api/team/{addSuperior,myTeam,relieve,franchisee,operator},
// Api/User/{franchisee_rule,agent_rule,get_question_list,feedback_type,feedback}.
package com.dorromex.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class TeamHelp {

    /** Questions on one page of get_question_list. */
    static final int PAGE_SIZE = 10;

    static void install(final Backend backend) {
        // Each member and the superior whose code the member bound.
        final Map<User, User> superiors = new LinkedHashMap<>();
        // "franchisee|user_id" and "operator|user_id" for each application made.
        final Set<String> applications = new HashSet<>();

        // {token, invite_code}
        backend.registerSignedIn("api/team/addSuperior", (user, params) -> {
            User superior = null;
            for (User other : backend.users()) {
                if (other.invite_code.equals(params.get("invite_code"))) {
                    superior = other;
                }
            }
            if (superior == null) {
                return Backend.fail("邀请码错误");
            }
            if (superior == user) {
                return Backend.fail("不能绑定自己的邀请码");
            }
            superiors.put(user, superior);
            user.parent_user_nick_name = superior.user_nick_name;
            return Backend.ok("绑定成功", null);
        });

        // {token}: the members who bound this user's code.
        backend.registerSignedIn("api/team/myTeam", (user, params) -> {
            JSONArray team = new JSONArray();
            for (Map.Entry<User, User> entry : superiors.entrySet()) {
                if (entry.getValue() == user) {
                    User member = entry.getKey();
                    JSONObject row = new JSONObject(true);
                    row.put("user_id", member.user_id);
                    row.put("user_logo", member.user_logo);
                    row.put("user_nick_name", member.user_nick_name);
                    row.put("user_phone", member.user_phone);
                    team.add(row);
                }
            }
            return Backend.ok(team);
        });

        // {token, user_id}: unbinds a member of this user's team.
        backend.registerSignedIn("api/team/relieve", (user, params) -> {
            for (Map.Entry<User, User> entry : superiors.entrySet()) {
                if (entry.getValue() == user && entry.getKey().user_id.equals(params.get("user_id"))) {
                    entry.getKey().parent_user_nick_name = "";
                    superiors.remove(entry.getKey());
                    return Backend.ok("解除成功", null);
                }
            }
            return Backend.fail("该用户不是您的团队成员");
        });

        for (final String kind : new String[]{"franchisee", "operator"}) {
            // {token}
            backend.registerSignedIn("api/team/" + kind, (user, params) -> {
                if (!applications.add(kind + "|" + user.user_id)) {
                    return Backend.fail("您已提交过申请，请等待审核");
                }
                return Backend.ok("申请已提交，请等待审核", null);
            });
        }

        // {token}: the rules texts from the seed.
        for (final String rule : new String[]{"franchisee_rule", "agent_rule"}) {
            backend.registerSignedIn("Api/User/" + rule, (user, params) ->
                    Backend.ok(backend.seed().getJSONObject("rules").getJSONObject(rule)));
        }

        // {page}: one page of the seed's questions, each with the address of its page.
        backend.register("Api/User/get_question_list", params -> {
            JSONArray questions = backend.seed().getJSONArray("questions");
            int page = Integer.parseInt(params.get("page"));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < questions.size() && i < page * PAGE_SIZE; i++) {
                JSONObject row = new JSONObject(true);
                row.put("title", questions.getJSONObject(i).getString("title"));
                row.put("question_url", backend.baseUrl() + "Home/Index/question/id/" + questions.getJSONObject(i).getString("id"));
                list.add(row);
            }
            return Backend.ok(list);
        });

        // {token}
        backend.registerSignedIn("Api/User/feedback_type", (user, params) ->
                Backend.ok(backend.seed().getJSONArray("feedback_types")));

        // {token, type, title, content, img}: img is the pictures' addresses joined with ",".
        backend.registerSignedIn("Api/User/feedback", (user, params) -> {
            if (!backend.seed().getJSONArray("feedback_types").contains(params.get("type"))) {
                return Backend.fail("请选择反馈类型");
            }
            if (params.get("content") == null || params.get("content").trim().isEmpty()) {
                return Backend.fail("请输入反馈内容");
            }
            return Backend.ok("反馈成功", null);
        });
    }
}
