/*
 * Holds one category's id, name, task price and working-fee label, each as a String behind a plain
 * get/set pair. Because task_price is a String too, it has to be parsed before any arithmetic.
 */
package com.dorromex.jzfw.ui.home.classify;

import java.io.Serializable;

/**
 * A service category. Serializable, because it travels between screens as an intent extra.
 */
public class ClassifyBean implements Serializable {

    private String id;
    private String name;
    private String task_price;
    private String working_fee_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTask_price() {
        return task_price;
    }

    public void setTask_price(String task_price) {
        this.task_price = task_price;
    }

    public String getWorking_fee_name() {
        return working_fee_name;
    }

    public void setWorking_fee_name(String working_fee_name) {
        this.working_fee_name = working_fee_name;
    }
}
