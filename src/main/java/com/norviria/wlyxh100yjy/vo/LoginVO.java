/*
 * Keeps login form state: the account, the password, and three flags for auto login, remembering
 * the password and whether the last exit was normal, all three starting true.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 登录vo
 */
public class LoginVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String account; // 账号
	private String password; // 密码
	private boolean isAutologin = true; // 是否自动登录
	private boolean isremberpwd = true; // 是否记住密码
	private boolean isexit = true ; // 是否为正常退出
	
	public boolean isIsexit() {
		return isexit;
	}

	public void setIsexit(boolean isexit) {
		this.isexit = isexit;
	}

	public boolean isIsremberpwd() {
		return isremberpwd;
	}

	public void setIsremberpwd(boolean isremberpwd) {
		this.isremberpwd = isremberpwd;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAutologin(boolean isAutologin) {
		this.isAutologin = isAutologin;
	}

	public boolean getIsAutologin() {
		return isAutologin;
	}

	/**
	 * Writes the same field as setAutologin(boolean); a null Boolean passed here is unboxed and
	 * throws NullPointerException.
	 */
	public void setIsAutologin(Boolean isAutologin) {
		this.isAutologin = isAutologin;
	}

}
