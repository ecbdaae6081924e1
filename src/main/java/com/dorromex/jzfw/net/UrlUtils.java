/*
 * Builds each endpoint URL by appending a fixed relative path to APIHTTP, so changing the base
 * changes every endpoint together. APIHTTP is an instance field set when the object is
 * constructed, so each new UrlUtils reads the system property again. AuthenticationActivity
 * creates a fresh instance for each request.
 */
package com.dorromex.jzfw.net;

/**
 * Server addresses. The base comes from one setting, the system property "jzfw.api"
 * (default "http://localhost:8080/"), and always ends in "/".
 */
public class UrlUtils {

    /**
     * Public and not final, so a caller can replace it on one instance; every getter reads the
     * field when it is called.
     */
    public String APIHTTP = base();

    private static String base() {
        String api = System.getProperty("jzfw.api", "http://localhost:8080/");
        // A value ending in "api" gains a trailing slash, and one ending in "api/" is kept as is.
        // The paths below start without a slash, so each joined URL has exactly one slash between
        // the base and the path.
        return api.endsWith("/") ? api : api + "/";
    }

    /**
     * Returns the slash-terminated base. AuthenticationActivity appends its own getUserInfo path
     * to it, a path with no getter here.
     */
    public String getAPIHTTP() {
        return APIHTTP;
    }

    /* ---------- web pages ---------- */

    public String getH5_3() {
        // The two web pages use the same agreement route and differ only in the trailing id, 3 or
        // 4.
        return APIHTTP + "Home/Index/agreement/id/3";
    }

    public String getH5_4() {
        return APIHTTP + "Home/Index/agreement/id/4";
    }

    /* ---------- home ---------- */

    public String getClassifyList() {
        // Paths are used exactly as written, mixed case included (AdList next to index).
        return APIHTTP + "Api/Classify/classifyList";
    }

    public String getAdList() {
        return APIHTTP + "Api/Index/AdList";
    }

    public String getIndex() {
        return APIHTTP + "Api/Index/index";
    }

    /* ---------- tasks ---------- */

    public String getGetmoney() {
        return APIHTTP + "Api/Task/getmoney";
    }

    public String getAreaPrice() {
        return APIHTTP + "Api/Task/areaPrice";
    }

    public String getAddTask() {
        return APIHTTP + "Api/Task/addTask";
    }

    public String getTaskList() {
        return APIHTTP + "Api/Task/taskList";
    }

    public String getTaskInfo() {
        return APIHTTP + "Api/Task/taskInfo";
    }

    public String getTakeTask() {
        return APIHTTP + "Api/Task/takeTask";
    }

    /* ---------- payment ---------- */

    public String getChoose() {
        return APIHTTP + "Api/Pay/choose";
    }

    /**
     * The only payment getter whose path is under the User controller rather than Pay.
     */
    public String getValid_payment() {
        return APIHTTP + "Api/User/valid_payment";
    }

    public String getDoAccountPay() {
        return APIHTTP + "Api/Pay/doAccountPay";
    }

    /* ---------- orders ---------- */

    public String getUserOrderList() {
        return APIHTTP + "Api/Order/userOrderList";
    }

    public String getServiceOrderList() {
        return APIHTTP + "Api/Order/serviceOrderList";
    }

    public String getGetOrderInfo() {
        return APIHTTP + "Api/Order/getOrderInfo";
    }

    public String getDelOrder() {
        return APIHTTP + "Api/Order/delOrder";
    }

    public String getCancelOrder() {
        return APIHTTP + "Api/Order/cancelOrder";
    }

    public String getRebackOrder() {
        return APIHTTP + "Api/Order/rebackOrder";
    }

    public String getStartService() {
        return APIHTTP + "Api/Order/startService";
    }

    public String getFinishService() {
        return APIHTTP + "Api/Order/finishService";
    }

    public String getCheckService() {
        return APIHTTP + "Api/Order/checkService";
    }

    public String getComplaint_type() {
        return APIHTTP + "Api/Order/complaint_type";
    }

    public String getComplaint() {
        return APIHTTP + "Api/Order/complaint";
    }

    public String getNegotiatedPrice() {
        return APIHTTP + "Api/Order/negotiatedPrice";
    }

    public String getNegotiatedPricePay() {
        return APIHTTP + "Api/Order/negotiatedPricePay";
    }

    /**
     * This getter and getEnterprice return two separate paths, enter_price and enterprice, which
     * differ only by the underscore.
     */
    public String getEnter_price() {
        return APIHTTP + "Api/Order/enter_price";
    }

    public String getEnterprice() {
        return APIHTTP + "Api/Order/enterprice";
    }
}
