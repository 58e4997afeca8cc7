/*
 * One fence-alarm record for display: the baby's name, the area title, the fence title and
 * content, the creation time and the alarm type. Every field is a String with no parsing or
 * checks, so the formats of the date and the type are whatever the code that fills the record puts
 * in.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class SafelyLocaVo implements Serializable {
 private String babyName; //宝宝姓名

 private String title;//区域标题

 private String warningTitleFix;//围栏标题

 private String contentFix;//围栏内容

 /**
  * The creation time is kept as text, so this class does not sort or compare records by time.
  */
 private String  createDate;//创建时间

/**
 * The alarm type is text, so callers must compare it as a string.
 */
private String  warningType;//报警类型

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWarningTitleFix() {
        return warningTitleFix;
    }

    public void setWarningTitleFix(String warningTitleFix) {
        this.warningTitleFix = warningTitleFix;
    }

    public String getContentFix() {
        return contentFix;
    }

    public void setContentFix(String contentFix) {
        this.contentFix = contentFix;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getWarningType() {
        return warningType;
    }

    public void setWarningType(String warningType) {
        this.warningType = warningType;
    }
}
