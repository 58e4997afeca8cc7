/*
 * Carries the details of a baby being added or shared: its id, a mobile number, a name, a
 * birthday, a nickname, a verification code and an image. Each field is a plain settable value
 * with no validation, and no serialVersionUID is declared, so the JVM derives one from the class
 * shape.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class NewBabyVo  implements Serializable {

    /**
     * This is a primitive int, so it reads 0 until it is set.
     */
    private int shareBabyId;//新增宝宝的ID
    private String shareMobile;//手机
    private String shareName;//宝宝名字
    /**
     * The birthday is free text, and its format is not checked here.
     */
    private String shareBabyBirth;//生日
    private String shareCode;//验证码
    private String shareBabyName;//昵称
    /**
     * The image value is a String and, like the other fields, defaults to null.
     */
    private String shareImage;

    public int getShareBabyId() {
        return shareBabyId;
    }

    public void setShareBabyId(int shareBabyId) {
        this.shareBabyId = shareBabyId;
    }

    public String getShareMobile() {
        return shareMobile;
    }

    public void setShareMobile(String shareMobile) {
        this.shareMobile = shareMobile;
    }

    public String getShareBabyName() {
        return shareBabyName;
    }

    public void setShareBabyName(String shareBabyName) {
        this.shareBabyName = shareBabyName;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getShareBabyBirth() {
        return shareBabyBirth;
    }

    public void setShareBabyBirth(String shareBabyBirth) {
        this.shareBabyBirth = shareBabyBirth;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }
}
