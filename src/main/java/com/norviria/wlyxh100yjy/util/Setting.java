/*
 * Keeps the app's local settings in the default SharedPreferences behind one process-wide
 * instance. Booleans, numbers and strings are stored as native preference values, while value
 * objects and lists are serialized to strings through ObjectUtil and read back through getObject.
 * Where a value has a cached field, its setter assigns the field and then commits through
 * putValue, and its getter returns the field when it is set, otherwise deserializing the stored
 * string. putValue, putListVo and both getObject overloads lock on the preferences object.
 */
package com.norviria.wlyxh100yjy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norviria.mquery.ObjectUtil;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.AppVersionVO;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.MClassVo;
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * APP本地存储对象
 * 
 */
public class Setting {
	
	private SharedPreferences sp;
	private static volatile Setting settings;
	/**
	 * Static and shared, but putValue replaces it with a fresh editor under the lock before each
	 * write, so no pending edit carries over between calls.
	 */
	private static SharedPreferences.Editor editor;
	private LoginVO loginvo;
	private UserVO uservo;
	private UsedVO usedvo;
	private UsedVo2 usedvo2;
	private AppStatVO appstat;
	private MClassVo classVo;
	private List<UsedVo2> babylist;
	private List<MClassVo> ClassVolist;
	/**
	 * Double-checked locking on the volatile field creates one instance, and only the Context of
	 * the first call is used.
	 */
	public static Setting getInstance(Context context){
		if(settings == null){
			synchronized (Setting.class) {
				if(settings == null){
					settings = new Setting(context);
				}
			}
		}
		return settings;
	}
	
	private Setting(Context context){
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	 
	public boolean getIsSavePwd() {
		return sp.getBoolean("savepwd", false);
	}
	
	public boolean getIsClassCircle() {
		return sp.getBoolean("classCircle", false);
	}
	public boolean setClassCircle(boolean isclass) {
		return putValue("classCircle", isclass);
	}
	 
	public String getVersionCode() {
		return sp.getString("switch_version_code", "");
	}
	public void setVersionCode(String versionCode) {
		putValue("switch_version_code", versionCode);
	}
	
	public void setLastVersion(AppVersionVO version){
		putValue("lastversion", version);
	}
	public AppVersionVO getLastVersion() {
		return getObject("lastversion",AppVersionVO.class);
	}
	
	public UserVO getUser(){
		if(uservo == null){
			uservo = getObject("user_vo",UserVO.class);
		}
		return uservo;
	}
	public void setUser(UserVO vo){
		this.uservo = vo;
		this.putValue("user_vo",vo);
		RequestUtil.basemap = null;
	} 
	

	/**
	 * Unlike getUser, a value read from storage is not kept in loginvo, so until setLogin is
	 * called each call deserializes again and, with nothing stored, yields a different new
	 * LoginVO.
	 */
	public LoginVO getLogin(){
		return loginvo==null?getObject("login_vo",LoginVO.class):this.loginvo;
	}
	
	public void setLogin(LoginVO vo){
		this.loginvo = vo;
		this.putValue("login_vo",vo);
	}
	
	public UsedVo2 getUsedChooice2(){
		if(usedvo2 == null){
			usedvo2 = getObject("usedchooice2",UsedVo2.class);
		}
		return usedvo2;
	}
	public boolean setUsedChooice2(UsedVo2 vo){
		usedvo2 = vo;
		return putValue("usedchooice2",vo);
	}
	
	public UsedVO getUsedChooice(){ 
		if(usedvo == null){
			usedvo = getObject("usedchooice",UsedVO.class);
		}
		return usedvo; 
	}
	
	public boolean setUsedChooice(UsedVO vo){
		usedvo = vo;
		return  putValue("usedchooice",vo);
	}

	public List<UsedVO> getMydevices(){   
		// List.class is an interface, so when nothing is stored newInstance throws inside
		// getObject, which catches it, and this returns null rather than an empty list.
		return getObject("mydevices",List.class);   
	}
	public boolean setMydevices(List<UsedVO> data){   
		return putValue("mydevices",data); 
	} 

	public List<UsedVo2> getBabyList(){   
		return babylist==null?(List<UsedVo2>)getObject("mydevices2",List.class):babylist;   
	}
	public boolean setBabyList(List<UsedVo2> data){  
		babylist = data;
		return putValue("mydevices2",data); 
	}
	
	//获取推送信息状态类
	public AppStatVO getAppStat(){   
		if(appstat == null){
			appstat = getObject("appstat",AppStatVO.class);   
		}
		return appstat; 
	}
	//存储推送信息状态类
	public boolean setAppStat(AppStatVO data){ 
		appstat = data;
		return putValue("appstat",data); 
	}
	//获取当前已选择班级
	public MClassVo getChooiceClass(){   
		if(classVo == null){
			classVo = getObject("chooiceClass",MClassVo.class);
		}
		return classVo; 
	}
	//存储当前已选择班级
	public boolean setChooiceClass(MClassVo data){ 
		classVo = data;
		return putValue("chooiceClass",data); 
	}
	//获取用户班级列表
	public List<MClassVo> getClassVoList(){ 
		// Built once from indexed keys, MClassVoSize then MClassVoList0 up to size minus one; with
		// size 2 it reads MClassVoList0 and MClassVoList1. A missing entry becomes a new MClassVo,
		// and the list stays cached, so only setClassVoList changes what later calls see.
		if(ClassVolist == null){
			ClassVolist = new ArrayList<MClassVo>();
			int size = sp.getInt("MClassVoSize", 0);
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					MClassVo vo = (MClassVo) getObject("MClassVoList"+i,MClassVo.class);
					ClassVolist.add(vo);
				}
			}
		}
		return ClassVolist;
	}
	public boolean setClassVoList(List<MClassVo> data){ 
		ClassVolist = data;
		return putListVo(data, "MClassVo"); 
	}
	
	
	public <E> boolean putListVo(List<E> data,String name){
		// Three items give MClassVoSize 3 and MClassVoList0 to MClassVoList2. Each putValue
		// commits on its own, an exception is only printed, and true is returned regardless.
		synchronized (sp) {
			try {
				this.putValue(name+"Size", data.size());
				for(int i=0;i<data.size();i++){
					this.putValue(name+"List"+i, data.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	 
	/** 根据类型进行赋值
	 * 
	 * @param key
	 * 		键
	 * @param value
	 * 		值(支持:Boolean、Float、Integer、Long、String、Serializable)
	 * @return
	 * 		结果
	 */
	public boolean putValue(String key,Object value){
		// Wrappers and String are themselves Serializable, so they are tested first to be stored
		// natively. Null stores an empty string, which getObject with a class reads as absent, and
		// a non-null value of any other type puts nothing but still commits. The result is
		// commit's synchronous success flag.
		synchronized (sp) {
			editor = sp.edit();
			if(value instanceof Boolean){
				editor.putBoolean(key, (Boolean)value);
			}else if(value instanceof Float){
				editor.putFloat(key, (Float)value);
			}else if(value instanceof Integer){
				editor.putInt(key, (Integer)value);
			}else if(value instanceof Long){
				editor.putLong(key, (Long)value);
			}else if(value instanceof String){
				editor.putString(key, (String)value);
			}else if(value instanceof Serializable){
				editor.putString(key, ObjectUtil.toString((Serializable) value));
			}else if(value == null){
				editor.putString(key, "");
			}
			return editor.commit();
		}
	}
	
	/**
	 * 根据key取java.io.Serializable对象
	 * 
	 * @param key
	 * 			SharedPreferences中的key
	 * @return
	 * 			Serializable对象
	 */
	public Object getObject(String key) {
		synchronized (sp) {
			String str = sp.getString(key, "");
	        return ObjectUtil.toObject(str);
		}
	}
	 
	
	/**
	 * 根据key取java.io.Serializable对象,无值时返回clazz的新实例
	 * 
	 * @param key
	 * 			SharedPreferences中的key
	 * @return
	 * 			Serializable对象
	 */
	public<T> T getObject(String key, Class<T> clazz) {
		// Returns null when reading fails, including when clazz cannot be instantiated, as with an
		// interface or a class without an accessible no-argument constructor.
		synchronized (sp) {
			T o;
			try {
				String str = sp.getString(key, "");
		        // The cast to T is erased, so a stored object of another type is not caught here
		        // but fails where the caller uses it.
		        o = TextUtils.isEmpty(str) ? null : (T) ObjectUtil.toObject(str);  
		        if(o == null){
		        	o = clazz.newInstance();
		        }
			} catch (Exception e) {
				o = null;
				e.printStackTrace();
			}
			return o;
		}
	}
	
}
