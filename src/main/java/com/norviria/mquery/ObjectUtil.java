/*
 * Turns a Serializable object into a single-line Base64 string through Java serialization, and
 * back again, so it can be kept as text. Both directions print any exception and return null, so
 * null also stands for a string that could not be read.
 */
package com.norviria.mquery;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @ClassName: ObjectUtil
 * @Description: 对象与字符串互转: Java 序列化后以 Base64 表示
 */
public class ObjectUtil {

	/**
	 * 对象序列化成的字符串, 失败时为 null
	 */
	public static String toString(Serializable obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			// Closing flushes the object stream's buffer into bytes before toByteArray reads them.
			out.close();
			// NO_WRAP leaves out line breaks, so the result is a single line.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * toString 所得字符串还原的对象; 字符串为空或无法还原时为 null
	 */
	public static Object toObject(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
