/*
 * Holds the figures returned after a task is posted, namely deposit, task id, price type, unit and
 * production prices, total and the user's balance, as a plain bean with paired getters and
 * setters. Money values stay as Strings, so no parsing, rounding or arithmetic happens here.
 * Implementing Serializable lets instances pass through Java serialization.
 */
package com.dorromex.jzfw.ui.home.post;

import java.io.Serializable;

public class PostResultBean implements Serializable {

    /**
     * deposit : 任务保证金
     * task_id : 任务id
     * price_type : 金额类型
     * task_price : 任务单价
     * make_price : 制作价格
     * task_total : 任务总金额
     * user_money : 用户当前余额
     */

    private String deposit;
    private String task_id;
    /**
     * The only numeric field; it reads as 0 until set, so an unset type cannot be told apart from
     * a real 0.
     */
    private int price_type;
    private String task_price;
    private String make_price;
    private String task_total;
    /**
     * Balance as received, kept apart from task_total so callers can compare the two themselves.
     */
    private String user_money;

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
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
