// Backend replacement (a stand-in for the app's server): one API endpoint.
// Registered with Backend.register(path, handler); the path is matched case-insensitively.
package com.dorromex.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface Handler {

    /**
     * Answers one form POST. params holds the form fields; the result is the envelope
     * {"status", "msg", "data"}, made with Backend.ok / Backend.fail.
     */
    JSONObject handle(Map<String, String> params);
}
