/*
 * Keeps a looping Bluetooth scan that checks whether each watched UsedVO is still nearby and
 * sounds a warning when one is not seen. Callers send "star" or "stop" through startScan to add or
 * drop the current choice from Setting. After every discovery the receiver sends "loop" to the
 * service itself to start the next one. A device counts as seen when its name equals, ignoring
 * case, the first six hex chars of the MD5 of the item's imei. While a scan runs, adds and removes
 * wait in tempAddVo and tempRmVo, and the service stops itself once no item is left.
 */
package com.norviria.wlyxh100yjy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.SoundUtil;
import com.norviria.wlyxh100yjy.vo.UsedVO;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class BluetoothService extends Service {
	/**
	 * This list is copied from list when a scan cycle begins and again after each discovery ends,
	 * and it is null until the first "star".
	 */
	private static ArrayList<UsedVO> unfindVo; // 没有找到的列表对象
	private static ArrayList<UsedVO> list = new ArrayList<UsedVO>();
	private BluetoothAdapter mBluetoothAdapter;
	private static ArrayList<UsedVO> tempAddVo = new ArrayList<UsedVO>(); // 临时存储要开启蓝牙的列表对象
	private static ArrayList<UsedVO> tempRmVo = new ArrayList<UsedVO>(); // 临时存储要关闭蓝牙的列表对象

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.showlog("service oncreate");
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		IntentFilter filter1 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		IntentFilter filter2 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		// All three actions go to the same receiver on the application context, which is
		// unregistered from there once the list is empty.
		this.getApplicationContext().registerReceiver(mReceiver, filter);
		this.getApplicationContext().registerReceiver(mReceiver, filter1);
		this.getApplicationContext().registerReceiver(mReceiver, filter2);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public static void startScan(Context context, String direction) {
		Intent intent = new Intent(context, BluetoothService.class);
		intent.putExtra("direction", direction);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing direction throws inside the try; the exception is printed and
		// the start still goes to super.
		try {
			String s = intent.getStringExtra("direction");
			if (s.equals("star")) {
				// A non-empty list means a scan loop is already running, so the choice is queued
				// and merged in when that discovery ends.
				if (list.size() > 0) { // 判断列表是否为空
					tempAddVo.add(Setting.getInstance(this).getUsedChooice());
				} else {
					notification();
					if (!list.contains(Setting.getInstance(this).getUsedChooice())) {
						list.add(Setting.getInstance(this).getUsedChooice());
						LogUtil.showlog("service onStartCommand");
						LogUtil.showlog("onStartCommand  isn't contains");
					}
					// unfindVo is a copy, so found items can be taken out of it without touching
					// list.
					unfindVo = (ArrayList<UsedVO>) list.clone();
					mBluetoothAdapter.startDiscovery();
				}
			} else if (s.equals("stop")) {
				// With zero or several items the removal is queued until the running discovery
				// ends; only a single remaining item is removed at once.
				if (list.size() != 1) {
					tempRmVo.add(Setting.getInstance(this).getUsedChooice());
				} else if (list.size() == 1) { // 判断列表是否只有一个元素
					list.remove(Setting.getInstance(this).getUsedChooice());
					// The list empties only when its single item equals the current choice. Then
					// the notification, the receiver and the service are all stopped here.
					if (list.isEmpty()) { // 判断列表是否为空
						NotificationManager notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificationMrg.cancel(R.string.bluetooth_notification);
						this.getApplicationContext().unregisterReceiver(
								mReceiver);
						this.stopSelf();
					}
				}
			}
			if (s.equals("loop")) {
				mBluetoothAdapter.startDiscovery();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * MD5加密，返回十六进制字符串
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Each byte becomes two lowercase hex digits, with a leading zero below 0x10. For example,
		// 0x0a gives "0a", and the whole result has 32 chars.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	private void notification() {
		String tickerText = "蓝牙防丢";
		NotificationManager notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon,
				tickerText, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// FLAG_NO_CLEAR keeps the notification shown until cancel is called with the same id,
		// R.string.bluetooth_notification.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		CharSequence contentTitle = "蓝牙防丢";
		CharSequence contentText = "蓝牙防丢已开启";
		Intent notificationIntent = new Intent(this, HomeNewActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		notificationMrg.notify(R.string.bluetooth_notification, notification);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				short Rssi = 0;
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice d = null;
					d = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					for (UsedVO v : list) {
						LogUtil.showlog("imei:" + v.getImei());
						// The device name is compared, ignoring case, with the first six chars of
						// the MD5 of the imei; the RSSI is read only for the log line.
						if (d.getName().equalsIgnoreCase(
								(String) md5(v.getImei()).subSequence(0, 6))) {
							Rssi = intent.getExtras().getShort(
									BluetoothDevice.EXTRA_RSSI);
							unfindVo.remove(v);
						}
					}
					System.out.println("find:" + d.getBondState() + "device"
							+ d.getName() + "--rssi is:"
							+ Short.toString(Rssi));
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					LogUtil.showlog("finished");
					// Any item still in unfindVo was not seen in this discovery, so the warning
					// sound plays and the notification is posted again.
					if (!unfindVo.isEmpty()) {
						LogUtil.showlog("play sound");
						SoundUtil.playById(context, R.raw.sound_waring);
						try {
							notification();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Queued changes are applied only after the check, so the check covers the
					// same set that was scanned; unfindVo is then refilled for the next scan.
					list.addAll(tempAddVo);
					list.removeAll(tempRmVo);
					tempAddVo.clear();
					tempRmVo.clear();
					unfindVo = (ArrayList<UsedVO>) list.clone();
					System.out.println("device discorvey finished");
					// An empty list ends the loop: the notification is cancelled, the receiver
					// unregistered and the service stopped, with no further scan.
					if (list.isEmpty()) {
						NotificationManager notificationMrg = (NotificationManager) BluetoothService.this
								.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationMrg.cancel(R.string.bluetooth_notification);
						BluetoothService.this.getApplicationContext().unregisterReceiver(this);
						BluetoothService.this.stopSelf();
						return;
					}
					// Sends "loop" to onStartCommand, which starts the next discovery, so scanning
					// repeats until the list is empty.
					startScan(BluetoothService.this, "loop");
				} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
						.equals(action)) {
					System.out.println("device discorvey star");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
