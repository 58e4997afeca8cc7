/*
 * Describes one monitoring device channel: its id and name, login state, channel index and name,
 * and login details such as address, ports, user and password. Lists of these can be copied with
 * clone() and sorted with compareTo, which only moves entries whose name holds a fixed literal
 * ahead of the rest.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**监控设备对象*/
public class DeviceInfo implements Serializable,Cloneable, Comparable<DeviceInfo> {
	private static final long serialVersionUID = 1L;
	public DeviceInfo(){}
	/**
	 * Only id, deviceName and isLogin are set here; devIp stays null until setDevIp is called, and
	 * every other field keeps its default.
	 */
	public DeviceInfo(String deviceId,String deviceName,String deviceIp,int isLogin){
		this.id=deviceId;
		this.deviceName=deviceName;
		this.isLogin=isLogin;
	}
	@Override
	public String toString() {
		return "DeviceInfo [id=" + id + ", deviceName=" + deviceName + ", isLogin=" + isLogin + ", chnIndex=" + chnIndex
				+ ", chnName=" + chnName + "]";
	}
	private String id; // 设备id
	private String deviceName; // 设备名称
	private int isLogin = 0 ; // 是否登录. 0-否,1-是
	private int subChn; // 0-非子设备,1-子设备
	private int netPro; // 网络协议 0-tcp,1-udp
	private String opRight;// 操作权限:"0"-不能操作,"1-050-"-有操作权限
	
	/***通道列表*/
	private int chnIndex; // 设备通道号,即监控列表中的第N个监控,以1为基数
	private String chnName;
	
	/**设备登录信息*/
	private int devDataPro; //设备数据协议，0-xm私有协议，1-onvif协议，2-海康等公共协议
	private String devGuid;
	private String devIp;
	private int devCmdPort; //设备控制端口
	private int devConnType; //设备连接类型，0-内网，1-外网
	private String devUser; //设备登录用户名
	private String devPsw;
	private int streamPort; // 设备播放端口
	private int isEnable;//0-可用，1-不可用
	
	private int localId; //数据库中的主键
	
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/** 0表示未登录，1表示登录 */
	public int getIsLogin() {
		return isLogin;
	}

	/** 0表示未登录，1表示登录*/
	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public int getSubChn() {
		return subChn;
	}

	public void setSubChn(int subChn) {
		this.subChn = subChn;
	}

	public int getNetPro() {
		return netPro;
	}

	public void setNetPro(int netPro) {
		this.netPro = netPro;
	}

	public String getOpRight() {
		return opRight;
	}

	public void setOpRight(String opRight) {
		this.opRight = opRight;
	}

	public int getChnIndex() {
		return chnIndex;
	}

	public void setChnIndex(int chnIndex) {
		this.chnIndex = chnIndex;
	}

	public String getChnName() {
		return chnName;
	}

	public void setChnName(String chnName) {
		this.chnName = chnName;
	}

	public int getDevDataPro() {
		return devDataPro;
	}

	public void setDevDataPro(int devDataPro) {
		this.devDataPro = devDataPro;
	}

	public String getDevGuid() {
		return devGuid;
	}

	public void setDevGuid(String devGuid) {
		this.devGuid = devGuid;
	}

	public String getDevIp() {
		return devIp;
	}

	public void setDevIp(String devIp) {
		this.devIp = devIp;
	}

	public int getDevCmdPort() {
		return devCmdPort;
	}

	public void setDevCmdPort(int devCmdPort) {
		this.devCmdPort = devCmdPort;
	}

	public int getDevConnType() {
		return devConnType;
	}

	public void setDevConnType(int devConnType) {
		this.devConnType = devConnType;
	}

	public String getDevUser() {
		return devUser;
	}

	public void setDevUser(String devUser) {
		this.devUser = devUser;
	}

	public String getDevPsw() {
		return devPsw;
	}

	public void setDevPsw(String devPsw) {
		this.devPsw = devPsw;
	}
	public int getStreamPort() {
		return streamPort;
	}

	public void setStreamPort(int streamPort) {
		this.streamPort = streamPort;
	}
	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}
	
	@Override
	public Object clone() {
		DeviceInfo di=null;
		try {
			di=(DeviceInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return di;
	}
	
	/**
	 * Returns -1 when only this name contains the literal in the check, 1 when only the other does, otherwise 0. deviceName
	 * must be non-null on both sides, or indexOf throws NullPointerException.
	 */
	@Override
	public int compareTo(DeviceInfo another) {
		// Example: for a list holding a name without the literal followed by one with it,
		// Collections.sort moves the second one first; that sort is stable, so entries that both
		// have or both lack the literal keep their original order.
		boolean thisHas=this.deviceName.indexOf("售后服务")!=-1;
		boolean anotherHas=another.deviceName.indexOf("售后服务")!=-1;
		if(thisHas&&!anotherHas){
			return -1;
		}else if(!thisHas&&anotherHas){
			return 1;
		}else{
			return 0;
		}
	}

}
