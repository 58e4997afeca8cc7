/*
 * Holds a user's account data: an id, a key and a mobile number, role flags, the current baby and
 * school, image and notice text, a server url and port, home-menu lists for the parent and teacher
 * views, and a NewBabyVo. Almost every member is a plain accessor. The exception is
 * isTeacherVersion, which combines the teacher flag with teacherVersion.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;
import java.util.List;

public class UserVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String erweima;//二维码
    private String notice;//公告
    private String guanggao;//广告
    private String touxiang;//头像
    private String topimage;//大图标
    private String datu;//大图标
    private String xiaotu;//小图标
    private String setNick;//昵称
    /**
     * The user id is a primitive int, so it reads 0 until it is set.
     */
    private int user_id;//用户id

    private String secret_key;//密钥
    private String mobile;//手机号
    private boolean hsaBaby;//是否有绑定宝宝
    private boolean perfectBaby;//是否有完善资料
    /**
     * The current baby id is 0 until it is set, and nothing in this class checks it against
     * hsaBaby.
     */
    private int babyId;//当前正在使用的宝宝的id
    private String  nikename;
    private String  birth;
    private boolean patriarch;//是否是家长
    private boolean teacher;//是否是老师
    private String  babyName;

    private String url;
    /**
     * The port is kept as text, and this class neither checks it nor joins it to url.
     */
    private String port;

    private String qrcode;//班牌二维码

    private int    schoolId;//学校id
    private String shoolName;//学校名字

    /**
     * Both menu lists are stored by reference exactly as given, so they are null until set, and a
     * caller that changes the list changes what this object returns.
     */
    private List<HomeMenuVo> module; // 首页module数据源
    private List<HomeMenuVo> teacher_module; // 教师首页module数据源

    /**
     * This object is serialized together with the user, since NewBabyVo implements Serializable.
     */
    private NewBabyVo new_baby_info;// 新增宝宝VO
    /**
     * This flag starts as true.
     */
    private boolean  teacherVersion = true;//是否显示切换到老师

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getShoolName() {
        return shoolName;
    }

    public void setShoolName(String shoolName) {
        this.shoolName = shoolName;
    }

    /**
     * 获得老师版的状态
     * @return 默认为true开启状态 ，不是老师角色的一直是false
     */
    public boolean isTeacherVersion() {
        // With teacher=false the result is false whatever teacherVersion holds. With teacher=true
        // and teacherVersion=false the result is false. Only when both are true is the result
        // true.
        return isTeacher() ? teacherVersion : false;
    }

    /**
     * 设置老师状态
     * @param teacherVersion
     */
    public void setTeacherVersion(boolean teacherVersion) {
        // The value is stored even when teacher is false, and it takes effect once
        // setTeacher(true) is called.
        this.teacherVersion = teacherVersion;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * This static method returns the fixed 1L constant without needing any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isHsaBaby() {
        return hsaBaby;
    }

    public void setHsaBaby(boolean hsaBaby) {
        this.hsaBaby = hsaBaby;
    }

    public boolean isPerfectBaby() {
        return perfectBaby;
    }

    public void setPerfectBaby(boolean perfectBaby) {
        this.perfectBaby = perfectBaby;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getSetNick() {
        return setNick;
    }

    public void setSetNick(String setNick) {
        this.setNick = setNick;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    /** 获得是否是家长 */
    public boolean isPatriarch() {
        return patriarch;
    }

    /** 设置是否是家长 */
    public void setPatriarch(boolean patriarch) {
        this.patriarch = patriarch;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public String getTopimage() {
        return topimage;
    }

    public void setTopimage(String topimage) {
        this.topimage = topimage;
    }

    public NewBabyVo getNew_baby_info() {
        return new_baby_info;
    }

    public void setNew_baby_info(NewBabyVo new_baby_info) {
        this.new_baby_info = new_baby_info;
    }

    public String getDatu() {
        return datu;
    }

    public void setDatu(String datu) {
        this.datu = datu;
    }

    public String getXiaotu() {
        return xiaotu;
    }

    public void setXiaotu(String xiaotu) {
        this.xiaotu = xiaotu;
    }

    public String getTouxiang() {
        return touxiang;
    }

    public void setTouxiang(String touxiang) {
        this.touxiang = touxiang;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getGuanggao() {
        return guanggao;
    }

    public void setGuanggao(String guanggao) {
        this.guanggao = guanggao;
    }

    public String getErweima() {
        return erweima;
    }

    public void setErweima(String erweima) {
        this.erweima = erweima;
    }

    public int getBabyId() {
        return babyId;
    }

    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    public List<HomeMenuVo> getModule() {
        return module;
    }

    public void setModule(List<HomeMenuVo> module) {
        this.module = module;
    }

    public void setTeacher_module(List<HomeMenuVo> teacher_module) {
        this.teacher_module = teacher_module;
    }

    public List<HomeMenuVo> getTeacher_module() {
        return teacher_module;
    }
}
