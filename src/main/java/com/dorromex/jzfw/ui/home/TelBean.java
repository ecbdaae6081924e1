package com.dorromex.jzfw.ui.home;

/**
 * Reply of the index request: the service phone and the notice shown before posting.
 */
public class TelBean {

    /**
     * Either may be null when the reply leaves its key out.
     */
    private String tel;
    private String notice;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
