/*
 * Holds one device's status snapshot: its id and IMEI, the name and picture given to it, its
 * on/off switches, battery and signal readings, and its last position with time and address. Each
 * field is read and written through a plain getter and setter with no checks, so reference fields
 * stay null and numbers and flags stay 0 or false until a caller sets them.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class MydeviceVO implements Serializable {

    /**
     * The accessors for this field are isOnline() and setOnline(), not isIsOnline(), so under the
     * JavaBeans naming rules the property is called "online".
     */
    private boolean      isOnline;//是否在线
    /**
     * The class fixes its serialized version at 1L instead of letting the JVM compute one from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;
    private              long deviceId;//设备id
    private String       deviceImei;//设备串号
    private String        putinDate;//投放到宝宝的时间
    private              String deviceName;//设备别名
    private              String topImg;//设备头像
    private boolean      defensed;//是否设防
    private boolean      railingsed;//是否开启围栏
    private boolean      powerpack;//是否开启省电模式
    /**
     * Unlike the boolean switches around it, the alarm switch is text, and this class does not
     * check or parse its value.
     */
    private              String warn;//报警开关
    private boolean gpstated;//GPS是否开启
    /**
     * Battery level and signal strength are kept as text, so a caller that needs a number must
     * parse it.
     */
    private String  powerlevel;//设备电量
    private String  gsmSignal;//设备信号
    /**
     * Longitude and latitude are primitives that start at 0.0, so an unset position reads as 0.0,
     * 0.0 and this class alone cannot tell it from a real fix.
     */
    private double    lng;//经度
    private double    lat;//纬度
    private              String address;//设备地址文字(没有详细门牌号)
    private              String locateTime;//定位时间
    private String     mobile;//手机号码

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getPutinDate() {
        return putinDate;
    }

    public void setPutinDate(String putinDate) {
        this.putinDate = putinDate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getTopImg() {
        return topImg;
    }

    public void setTopImg(String topImg) {
        this.topImg = topImg;
    }

    public boolean isDefensed() {
        return defensed;
    }

    public void setDefensed(boolean defensed) {
        this.defensed = defensed;
    }

    public boolean isRailingsed() {
        return railingsed;
    }

    public void setRailingsed(boolean railingsed) {
        this.railingsed = railingsed;
    }

    public boolean isPowerpack() {
        return powerpack;
    }

    public void setPowerpack(boolean powerpack) {
        this.powerpack = powerpack;
    }

    public String getWarn() {
        return warn;
    }

    public void setWarn(String warn) {
        this.warn = warn;
    }

    public boolean isGpstated() {
        return gpstated;
    }

    public void setGpstated(boolean gpstated) {
        this.gpstated = gpstated;
    }

    public String getPowerlevel() {
        return powerlevel;
    }

    public void setPowerlevel(String powerlevel) {
        this.powerlevel = powerlevel;
    }

    public String getGsmSignal() {
        return gsmSignal;
    }

    public void setGsmSignal(String gsmSignal) {
        this.gsmSignal = gsmSignal;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(String locateTime) {
        this.locateTime = locateTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
