/*
 * Builds the parameter map for a server request: a random token, the caller's map serialized to
 * JSON under param, and user fields cached in basemap on first use.
 */
package com.norviria.wlyxh100yjy.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

/** 
* @ClassName: RequestUtil 
* @Description: 请求参数设置工具类 
 */
public class RequestUtil {
	public final static Random random = new SecureRandom();
	public static HashMap<String, String> basemap;
	/**
	 * 获取基本解析信息
	 * @param context
	 * @param map
	 * @return
	 */
	public static HashMap<String, String> parse(Context context,HashMap<String,String> map){
		// basemap is built once from the user stored at that moment and reused until something
		// sets it back to null, as ResultUtil's dialog listener does. A user change before that
		// reset is not picked up.
		if(basemap == null){
			basemap = new HashMap<String, String>();
			UserVO uservo = Setting.getInstance(context).getUser();
			basemap.put("secretkey",uservo.getSecret_key());
			basemap.put("mobile", uservo.getMobile());
			basemap.put("code",String.valueOf(AppUtil.getselfVersionCode(context)));
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		// The token is a decimal number from 0 to 999999.
		params.put("token", ""+random.nextInt(1000000));
		params.put("param", JSONObject.toJSONString(map));
		
		params.putAll(basemap);
		
		return params;
	}
}
