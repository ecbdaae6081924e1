/*
 * Holds one bill entry as plain fields with getters and setters and no logic. The amount and time
 * are kept as the text they were set with, so any parsing or formatting happens in the code that
 * reads them.
 */
package com.dorromex.jzfw.ui.mine.wallet;

/**
 * One line of the wallet bill; bill_type 1 is income.
 */
public class WalletBean {

    /**
     * An unset bill_type reads 0, which is not the income value 1.
     */
    private int bill_type;
    private String change_money;
    private String remark;
    private String change_time;

    public int getBill_type() {
        return bill_type;
    }

    public void setBill_type(int bill_type) {
        this.bill_type = bill_type;
    }

    public String getChange_money() {
        return change_money;
    }

    public void setChange_money(String change_money) {
        this.change_money = change_money;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }
}
