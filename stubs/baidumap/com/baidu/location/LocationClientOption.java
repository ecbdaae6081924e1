// Stand-in for the Baidu location SDK (a host that can't run here): only the members this app calls.
package com.baidu.location;

public class LocationClientOption {

    public boolean openGps;
    public int scanSpan;
    public boolean isNeedAddress;
    public String coorType = "gcj02";

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
