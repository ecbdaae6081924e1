/*
 * Holds one task of the provider list as plain fields with getters and setters. Both an id and an
 * order number are kept. Distance and price are stored as text as given, so the code reading them
 * does any parsing.
 */
package com.dorromex.jzfw.ui.service.home;

/**
 * A task in the provider's task list. price_type 1 is a fixed price.
 */
public class HomeBean {

    private String id;
    private String order_no;
    private String f_tname;
    private String title;
    private String start_time;
    private String address;
    private String distance;
    private String task_price;
    /**
     * Only 1 is named as a fixed price, so an unset value (0) does not count as one under that
     * rule.
     */
    private int price_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getF_tname() {
        return f_tname;
    }

    public void setF_tname(String f_tname) {
        this.f_tname = f_tname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTask_price() {
        return task_price;
    }

    public void setTask_price(String task_price) {
        this.task_price = task_price;
    }

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }
}
