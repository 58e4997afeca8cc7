/*
 * Reads one typed field either from JSON object text or from an already parsed org.json object,
 * and turns misses into defaults instead of exceptions. Each String overload parses param again on
 * every call, so reading several fields parses the whole text once per field. A missing key, an
 * explicit JSON null and unparseable text give null for object types, 0 for getInt and false for
 * checkHas.
 */
package com.norviria.wlyxh100yjy.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	// 1、获取Double类型的数据
	public static Double getDouble(String name, String param) throws Exception {
		JSONObject jsonobject;
		Double value = null;
		try {
			jsonobject = new JSONObject(param);
			if (!jsonobject.isNull(name))
				value = jsonobject.getDouble(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	// 2、获取JSONObject 数据
	public static JSONObject getJSONObject(String param) throws Exception {
		// Returns null rather than throwing when param is not JSON object text.
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(param);
			return jsonobject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	// 2、获取JSONObject 数据
	public static JSONObject getJSONObject(String name, String param) throws Exception {
		JSONObject jsonobject;
		JSONObject result = null;
		try {
			jsonobject = new JSONObject(param);
			// isNull is true both for an absent key and for a key holding JSON null, so either
			// case gives null. A value of another type makes getJSONObject throw JSONException,
			// which is caught and also yields null.
			if (!jsonobject.isNull(name)) {
				result = jsonobject.getJSONObject(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static JSONArray getJSONArray(String name, String param) throws Exception {
		JSONObject jsonobject;
		JSONArray result = null;
		try {
			jsonobject = new JSONObject(param);
			if (!jsonobject.isNull(name)) {
				result = jsonobject.getJSONArray(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// 3、获取INT 数据
	public static int getInt(String name, String param) throws Exception {
		{
			JSONObject jsonobject;
			// 0 is returned for a missing key, a null value and a parse error alike, so callers
			// cannot tell these apart from a real 0.
			int result = 0;
			try {
				jsonobject = new JSONObject(param);
				if (!jsonobject.isNull(name))
					result = jsonobject.getInt(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * 检查是否有
	 * @param name
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean checkHas(String name, String param) throws Exception {
		{
			JSONObject jsonobject;
			boolean has=false;
			try {
				// Unlike the getters, this uses has, so a key present with a JSON null value still
				// counts as present.
				jsonobject = new JSONObject(param);
				if (jsonobject.has(name))
					has = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return has;
		}
	}
	// 4、获取字符串型数据
	public static String getString(String name, String param) throws Exception {
		{
			JSONObject jsonobject;
			String result = null;
			try {
				jsonobject = new JSONObject(param);
				if (!jsonobject.isNull(name))
					result = jsonobject.getString(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
		// 4、获取字符串型数据
		public static String getString(String name, JSONObject jsonobject) throws Exception {
			{
				String result = null;
				try {
					// A null jsonobject throws NullPointerException here, and the catch turns it
					// into a null result.
					if (!jsonobject.isNull(name))
						result = jsonobject.getString(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		}

			// 5、获取long 数据
			public static Long getLong(String name, JSONObject jsonobject) throws Exception {
				{
					Long result = null;
					try {
						if (!jsonobject.isNull(name))
							result = jsonobject.getLong(name);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			}
				// 5、获取long 数据
				public static Long getLong(String name, String param) throws Exception {
					{
						JSONObject jsonobject;
						// A non-numeric value makes getLong throw JSONException, which is caught
						// below, so it also returns null.
						Long result = null;
						try {
							jsonobject = new JSONObject(param);
							if (!jsonobject.isNull(name))
								result = jsonobject.getLong(name);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				}

}
