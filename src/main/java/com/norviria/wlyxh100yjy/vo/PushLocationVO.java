/*
 * Holds a position that a device pushed with an alarm: the address text, the latitude and
 * longitude, and how and when the fix was taken. The coordinates are boxed Double fields that
 * start at 0.0 but are exposed only as primitive double, so an unset coordinate reads as 0.0.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class PushLocationVO  implements Serializable{

    private String address;//设备推送过来的报警位置

    /**
     * The 0.0 start value matters because getBd_lat unboxes this field, and the primitive setter
     * can never store null in it.
     */
    private Double    bd_lat = 0.0;//设备推送过来的纬度

    private Double bd_lng = 0.0;//设备推送过来的经度

    /**
     * The locate type is kept as text, and this class does not restrict it to particular values.
     */
    private String locate_type;//定位方式包括 gps lbs

    private String locate_date;//定位信息

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The stored Double is unboxed here, so the value of an object that was never set comes back
     * as 0.0.
     */
    public double getBd_lat() {
        return bd_lat;
    }

    public void setBd_lat(double bd_lat) {
        this.bd_lat = bd_lat;
    }

    public double getBd_lng() {
        return bd_lng;
    }

    public void setBd_lng(double bd_lng) {
        this.bd_lng = bd_lng;
    }

    public String getLocate_type() {
        return locate_type;
    }

    public void setLocate_type(String locate_type) {
        this.locate_type = locate_type;
    }

    public String getLocate_date() {
        return locate_date;
    }

    public void setLocate_date(String locate_date) {
        this.locate_date = locate_date;
    }
}
