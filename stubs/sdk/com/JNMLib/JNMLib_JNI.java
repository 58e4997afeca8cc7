// Stand-in for the camera recorder client library JNMLib (native): there is no recorder to reach.
// Logins are answered, through the callback that the caller names, with a failed login
// (eventType 2); device lists, alarms, streams and parameters fail with -1, so no stream opens.
package com.JNMLib;

import java.lang.reflect.Method;

public class JNMLib_JNI {
	private static final int FAIL = -1;

	private JNMLib_JNI() {
	}

	public static int NML_Init(int maxStreams, int logLevel) {
		return 0;
	}

	public static int NML_UnInit() {
		return 0;
	}

	public static int NML_N_Login(String ip, int port, String user, String password, int loginType, int timeout,
			Object callbackObject, String callbackMethod, long userParam) {
		answerLoginFailed(callbackObject, callbackMethod, userParam);
		return 0;
	}

	public static int NML_N_LoginLocal(Object callbackObject, String callbackMethod, long userParam) {
		answerLoginFailed(callbackObject, callbackMethod, userParam);
		return 0;
	}

	public static int NML_N_Logout() {
		return 0;
	}

	public static int NML_N_GetDevList(String savePath) {
		return FAIL;
	}

	public static int NML_N_GetAlarmStart(String param) {
		return FAIL;
	}

	public static int NML_N_DevConnStart(String param) {
		return FAIL;
	}

	public static int NML_N_SetParam(String devId, String type, String param, int chnIndex) {
		return FAIL;
	}

	/**
	 * Returns the stream id, here always -1; the frame callback is never called.
	 */
	public static int NML_OpenStream(String devId, int chnIndex, int streamType, int flags, Object callbackObject,
			String callbackMethod, int userParam) {
		return FAIL;
	}

	public static int NML_StopStream(int streamId) {
		return FAIL;
	}

	/**
	 * Calls callbackObject.callbackMethod(long, String) with the event, as the library does.
	 */
	private static void answerLoginFailed(Object callbackObject, String callbackMethod, long userParam) {
		if (callbackObject == null || callbackMethod == null) {
			return;
		}
		try {
			Method m = callbackObject.getClass().getMethod(callbackMethod, long.class, String.class);
			m.invoke(callbackObject, userParam, "{\"eventType\":2,\"dataType\":-1}");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
