/*
 * Holds the details of one task as plain fields with getters and setters and no validation.
 * Coordinates stay strings, so code that places the task on a map must first parse them into
 * numbers and handle null or non-numeric text itself. The other fields are display values such as
 * the requester's name, phone, demand and address.
 */
package com.dorromex.jzfw.ui.service.home.home_detail;

/**
 * Details of one task; latitude and longitude arrive as text.
 */
public class HomeDetailBean {

    private String user_realname;
    private String user_phone;
    private String f_tname;
    private String title;
    private String demand;
    private String address;
    private String start_time;
    private String task_price;
    /**
     * Nothing here checks that the text is a number. Double.parseDouble throws on null or
     * non-numeric text, so the caller must guard the parse.
     */
    private String latitude;
    private String longitude;

    public String getUser_realname() {
        return user_realname;
    }

    public void setUser_realname(String user_realname) {
        this.user_realname = user_realname;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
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

    public String getDemand() {
        return demand;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getTask_price() {
        return task_price;
    }

    public void setTask_price(String task_price) {
        this.task_price = task_price;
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
}
