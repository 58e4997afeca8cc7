/*
 * Runs one static socket connection driven by start intents. Each intent carries an int extra
 * "type" that picks connect, stop, send or reconnect; connect also needs the url, port, mobile and
 * secretKey extras. The connection and the current login are static, so they outlive any one
 * instance of the service. A connect with the same mobile and key leaves the running connection
 * alone. sendContent is how callers send text through that connection.
 */
package com.norviria.wlyxh100yjy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norviria.wlyxh100yjy.receiver.SocketLongConnect;
import com.norviria.wlyxh100yjy.util.LogUtil;

public class AppConnectService extends Service {

	private static final int TYPE_CONNECT = 1;
	private static final int TYPE_STOP = 2;
	private static final int TYPE_CAHT = 3;
	private static final int TYPE_RECONNECT = 4;
	
	private static String currConnectMobile;//当前登录的mobile号码
	private static String currConnectKey;//当前登陆的KEY 
	
	//socket长连接类
	private static SocketLongConnect sock;
	
	
	
	public static void sendContent(Context context,String content){
		Intent intent = new Intent(context, AppConnectService.class);
		intent.putExtra("type", TYPE_CAHT);
		intent.putExtra("content", content);
		context.startService(intent);
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips every command and only returns the default start result.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		int type = intent.getIntExtra("type", -1);// 1：启动服务 2：结束服务
		String url = intent.getStringExtra("url");
		String port = intent.getStringExtra("port");
		String mobile = intent.getStringExtra("mobile");// 电话号码
		String secretKey = intent.getStringExtra("secretKey");// 登陆密码
		LogUtil.showlog(String.format("启动服务:type=%s mobile=%s", type + "", mobile));
		switch (type) {
		case TYPE_CONNECT:
			// 判断是否是登陆到其它账号上了
			if (mobile.equals(currConnectMobile) && secretKey.equals(currConnectKey)) {

			} else {
				// The old connection is stopped before the new one starts, so at most one is open.
				if (sock != null) {
					sock.stopConnect();
					sock = null;
				}
				// The new login is saved into currConnectMobile and currConnectKey here.
				sock = new SocketLongConnect(this,url,port, mobile, secretKey);
				sock.start();
				currConnectMobile = mobile;
				currConnectKey = secretKey;
			}

			break;
		case TYPE_STOP:
			LogUtil.showlog("停止监听!!" + sock);
			if (sock != null) {
				sock.stopConnect();
				sock = null;
			}
			currConnectMobile = null;
			currConnectKey = null;
			break;
		case TYPE_CAHT:
			String yconntent = intent.getStringExtra("content");
			// With no open connection, the content is dropped.
			if (sock != null) {
				sock.sendMessage(yconntent);
			}
			break;
		case TYPE_RECONNECT:
			//重新连接服务器
			if (sock != null && !sock.isConecting()){
				sock.reConnect();
			}
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	
	
}
