/*
 * Holds one order as plain fields with paired getters and setters, with no checks or conversions.
 * Prices, deposit and every time value are kept as strings exactly as set, while state, price_type
 * and negotiated_type are ints that read 0 until set. The class is not final and declares no
 * constructor, so the detail bean that extends it inherits all these fields and accessors
 * unchanged.
 */
package com.dorromex.jzfw.ui.order;

/**
 * An order in the customer's order list. state: 1 waiting, 2 taken, 3 in service, 4 checking,
 * 5 done, 6 cancelled, other values refunded.
 */
public class OrderBean {

    private String order_no;
    private String task_id;
    private String f_tname;
    private String task_title;
    private String task_content;
    private String start_time;
    private String end_time;
    private String task_time;
    private String cancel_time;
    /**
     * task_price and deposit are strings, so any arithmetic on them needs parsing by the caller,
     * and either may be null when never set.
     */
    private String task_price;
    private String deposit;
    /**
     * An unset state reads 0. The class comment's mapping counts every value outside 1-6 as
     * refunded, so an unset order falls into that group.
     */
    private int state;
    /**
     * price_type and negotiated_type are codes whose meanings are not defined in this class, and
     * both read 0 until set.
     */
    private int price_type;
    private int negotiated_type;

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

    public String getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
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
}
