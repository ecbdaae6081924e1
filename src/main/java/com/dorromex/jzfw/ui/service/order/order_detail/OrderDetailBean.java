/*
 * Extends the list order with everything a detail screen shows: region, address and coordinates,
 * service price and total, a name, phone and logo for each of two users, and a note, time and
 * picture list for each stage. Values are set and read through plain getters and setters with no
 * checks. The three picture lists start empty rather than null, but their setters store whatever
 * list they are given, null included, so callers still need a null check after a setter call.
 */
package com.dorromex.jzfw.ui.service.order.order_detail;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one order, read by both the customer and the provider detail screens.
 */
public class OrderDetailBean extends com.dorromex.jzfw.ui.order.OrderBean {

    /**
     * region and address are held separately; any joining for display is left to the reader.
     */
    private String region;
    private String address;
    /**
     * Coordinates are strings, as in the task detail bean, so they must be parsed before use and
     * may be null.
     */
    private String latitude;
    private String longitude;
    /**
     * make_service_price and order_total are independent text values. Nothing here relates them to
     * the inherited task_price or deposit.
     */
    private String make_service_price;
    private String order_total;
    /**
     * The make_ and take_ groups each hold a name, phone and logo for one of the order's two
     * users. Any of these reads null when not set.
     */
    private String make_user_realname;
    private String make_user_phone;
    private String make_user_logo;
    private String take_user_realname;
    private String take_user_phone;
    private String take_user_logo;
    /**
     * Each of the three stages (service start, service finish, check finish) has a description, a
     * time and a picture list. The chargeback has a reason and a time but no pictures.
     */
    private String service_start_desc;
    private String service_finish_desc;
    private String check_finish_desc;
    private String chargeback_reason;
    private String service_start_time;
    private String service_finish_time;
    private String check_finish_time;
    private String chargeback_time;
    /**
     * These start as empty ArrayLists, so a bean whose lists were never set can be iterated
     * without a null check.
     */
    private List<String> service_start_img = new ArrayList<>();
    private List<String> service_finish_img = new ArrayList<>();
    private List<String> check_finish_img = new ArrayList<>();

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMake_service_price() {
        return make_service_price;
    }

    public void setMake_service_price(String make_service_price) {
        this.make_service_price = make_service_price;
    }

    public String getOrder_total() {
        return order_total;
    }

    public void setOrder_total(String order_total) {
        this.order_total = order_total;
    }

    public String getMake_user_realname() {
        return make_user_realname;
    }

    public void setMake_user_realname(String make_user_realname) {
        this.make_user_realname = make_user_realname;
    }

    public String getMake_user_phone() {
        return make_user_phone;
    }

    public void setMake_user_phone(String make_user_phone) {
        this.make_user_phone = make_user_phone;
    }

    public String getMake_user_logo() {
        return make_user_logo;
    }

    public void setMake_user_logo(String make_user_logo) {
        this.make_user_logo = make_user_logo;
    }

    public String getTake_user_realname() {
        return take_user_realname;
    }

    public void setTake_user_realname(String take_user_realname) {
        this.take_user_realname = take_user_realname;
    }

    public String getTake_user_phone() {
        return take_user_phone;
    }

    public void setTake_user_phone(String take_user_phone) {
        this.take_user_phone = take_user_phone;
    }

    public String getTake_user_logo() {
        return take_user_logo;
    }

    public void setTake_user_logo(String take_user_logo) {
        this.take_user_logo = take_user_logo;
    }

    public String getService_start_desc() {
        return service_start_desc;
    }

    public void setService_start_desc(String service_start_desc) {
        this.service_start_desc = service_start_desc;
    }

    public String getService_finish_desc() {
        return service_finish_desc;
    }

    public void setService_finish_desc(String service_finish_desc) {
        this.service_finish_desc = service_finish_desc;
    }

    public String getCheck_finish_desc() {
        return check_finish_desc;
    }

    public void setCheck_finish_desc(String check_finish_desc) {
        this.check_finish_desc = check_finish_desc;
    }

    public String getChargeback_reason() {
        return chargeback_reason;
    }

    public void setChargeback_reason(String chargeback_reason) {
        this.chargeback_reason = chargeback_reason;
    }

    public String getService_start_time() {
        return service_start_time;
    }

    public void setService_start_time(String service_start_time) {
        this.service_start_time = service_start_time;
    }

    public String getService_finish_time() {
        return service_finish_time;
    }

    public void setService_finish_time(String service_finish_time) {
        this.service_finish_time = service_finish_time;
    }

    public String getCheck_finish_time() {
        return check_finish_time;
    }

    public void setCheck_finish_time(String check_finish_time) {
        this.check_finish_time = check_finish_time;
    }

    public String getChargeback_time() {
        return chargeback_time;
    }

    public void setChargeback_time(String chargeback_time) {
        this.chargeback_time = chargeback_time;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the result changes the bean.
     */
    public List<String> getService_start_img() {
        return service_start_img;
    }

    /**
     * Stores the reference it is given, so later changes to the caller's list show through this
     * bean, and null replaces the empty default.
     */
    public void setService_start_img(List<String> service_start_img) {
        this.service_start_img = service_start_img;
    }

    public List<String> getService_finish_img() {
        return service_finish_img;
    }

    public void setService_finish_img(List<String> service_finish_img) {
        this.service_finish_img = service_finish_img;
    }

    public List<String> getCheck_finish_img() {
        return check_finish_img;
    }

    public void setCheck_finish_img(List<String> check_finish_img) {
        this.check_finish_img = check_finish_img;
    }
}
