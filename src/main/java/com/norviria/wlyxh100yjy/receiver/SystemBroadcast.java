/*
 * Reacts to connectivity-change and low-battery broadcasts by reading the current Wi-Fi and mobile
 * states and updating the static hasnetwork and isdamiwifi flags, which keep their values across
 * receiver instances.
 */
package com.norviria.wlyxh100yjy.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.norviria.wlyxh100yjy.impl.BaseReceviver;
import com.norviria.wlyxh100yjy.util.LogUtil;

public class SystemBroadcast extends BaseReceviver {

    public NetworkInfo.State wifiState = null;
    public NetworkInfo.State mobileState = null;
    private WifiManager wifimanger;
    private static boolean hasnetwork = false;
    public static boolean isdamiwifi = false;
    
    @Override
	public void onReceive(Context context,Intent intent) {
    	String action = intent.getAction();
        LogUtil.showlog("SystemBroadcast:" + intent.getAction());
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)||Intent.ACTION_BATTERY_LOW.equals(action)) {
        	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Either call can return null on a device without that network type, leaving that
            // state null.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // 设备可能不具备某种网络类型
            wifiState = wifiInfo != null ? wifiInfo.getState() : null;
            mobileState = mobileInfo != null ? mobileInfo.getState() : null;
            
            wifimanger = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            
            // Mobile counts only while Wi-Fi is not connected; e.g. Wi-Fi DISCONNECTED or null
            // with mobile CONNECTED sets hasnetwork true.
            if (mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {
                LogUtil.showlog("手机网络连接成功");
                hasnetwork = true;
            } else if (wifiState != null
                    && mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED != mobileState) {
            	// Both states must be known and neither connected to clear the flags; with either
            	// state null this case is skipped and hasnetwork keeps its previous value.
            	isdamiwifi = false;
                hasnetwork = false;
            } else if (wifiState != null
                    && NetworkInfo.State.CONNECTED == wifiState
                    && !hasnetwork) {
                // A connected Wi-Fi only changes hasnetwork when it was false.
                hasnetwork = true;
            }
            if (hasnetwork) {
            	
            }
        }
	}
}
