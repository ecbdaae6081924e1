/*
 * Holds the amounts shown when confirming an order: order number, unit and production prices,
 * total and the user's balance. Unlike PostResultBean it is not Serializable and has no deposit or
 * price type.
 */
package com.dorromex.jzfw.ui.order.confirm_money;

public class ConfirmOrderBean {

    /**
     * Kept as a String, so any leading zeros or letters are kept unchanged.
     */
    private String order_no;
    private String task_price;
    private String make_price;
    private String task_total;
    private String user_money;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getTask_price() {
        return task_price;
    }

    public void setTask_price(String task_price) {
        this.task_price = task_price;
    }

    public String getMake_price() {
        return make_price;
    }

    public void setMake_price(String make_price) {
        this.make_price = make_price;
    }

    public String getTask_total() {
        return task_total;
    }

    public void setTask_total(String task_total) {
        this.task_total = task_total;
    }

    public String getUser_money() {
        return user_money;
    }

    public void setUser_money(String user_money) {
        this.user_money = user_money;
    }
}
