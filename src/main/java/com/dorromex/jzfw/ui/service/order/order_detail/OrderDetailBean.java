package com.dorromex.jzfw.ui.service.order.order_detail;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one order, read by both the customer and the provider detail screens.
 */
public class OrderDetailBean {

    private String order_no;
    private String task_id;
    private String f_tname;
    private String task_title;
    private String task_content;
    private String region;
    private String address;
    private String latitude;
    private String longitude;
    private String task_price;
    private String deposit;
    private String make_service_price;
    private String order_total;
    private String make_user_realname;
    private String make_user_phone;
    private String make_user_logo;
    private String take_user_realname;
    private String take_user_phone;
    private String take_user_logo;
    private String service_start_desc;
    private String service_finish_desc;
    private String check_finish_desc;
    private String chargeback_reason;
    private String start_time;
    private String end_time;
    private String task_time;
    private String service_start_time;
    private String service_finish_time;
    private String check_finish_time;
    private String cancel_time;
    private String chargeback_time;
    private int state;
    private int price_type;
    private int negotiated_type;
    private List<String> service_start_img = new ArrayList<>();
    private List<String> service_finish_img = new ArrayList<>();
    private List<String> check_finish_img = new ArrayList<>();

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getF_tname() {
        return f_tname;
    }

    public void setF_tname(String f_tname) {
        this.f_tname = f_tname;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getTask_content() {
        return task_content;
    }

    public void setTask_content(String task_content) {
        this.task_content = task_content;
    }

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

    public String getTask_price() {
        return task_price;
    }

    public void setTask_price(String task_price) {
        this.task_price = task_price;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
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

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTask_time() {
        return task_time;
    }

    public void setTask_time(String task_time) {
        this.task_time = task_time;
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

    public String getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public String getChargeback_time() {
        return chargeback_time;
    }

    public void setChargeback_time(String chargeback_time) {
        this.chargeback_time = chargeback_time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }

    public int getNegotiated_type() {
        return negotiated_type;
    }

    public void setNegotiated_type(int negotiated_type) {
        this.negotiated_type = negotiated_type;
    }

    public List<String> getService_start_img() {
        return service_start_img;
    }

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
