package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 宝宝(孩子), as listed by baby/list. The chosen one is kept serialized in Setting, so it must stay
 * serializable with its module list.
 */
public class UsedVo2 implements Serializable {
	/**
	 * 0 until set: an empty UsedVo2 stands for "no child chosen yet".
	 */
	private int id;//宝宝id
	private String name;//宝宝名字
	private String topImage;//头像, appended to the user's touxiang prefix
	private String sex;//"男" 或 "女"
	private String birthday;//生日 yyyy-MM-dd HH:mm:ss
	private String province;//省份名称
	private String city;//城市名称
	private String relation;//与宝宝的关系: "爸爸", "妈妈" 或 "家长"
	/**
	 * 0 when the child is in no school; the school screens then say the service is not open.
	 */
	private int schoolId;
	private String schoolName;//学校名称
	private int classId;//班级id
	private String className;//班级名称
	private int studentId;//学生id, 0 hides the attendance card rows
	private String cardNumber;//考勤卡号, empty when no card is bound
	private String imei;//手表imei, empty when no watch is bound
	/**
	 * 手表号码. The property is spelled "termimalMobile"; renaming it changes the mapped key.
	 */
	private String termimalMobile;
	/**
	 * 首页module数据源 of this child. Null until set; the getter returns the list itself.
	 */
	private List<HomeMenuVo> module;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTopImage() {
		return topImage;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getTermimalMobile() {
		return termimalMobile;
	}

	public void setTermimalMobile(String termimalMobile) {
		this.termimalMobile = termimalMobile;
	}

	public List<HomeMenuVo> getModule() {
		return module;
	}

	public void setModule(List<HomeMenuVo> module) {
		this.module = module;
	}
}
