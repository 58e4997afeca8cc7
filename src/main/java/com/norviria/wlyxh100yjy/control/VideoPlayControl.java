/*
 * Opens a native video stream for one device channel and draws its frames into a JNWVideoView.
 * initVideoPlay reads the DeviceInfo from the Intent, starts the stream and shows a loading
 * dialog. The library then calls callbackSetStreamInfo by name for each frame. A watchdog Runnable
 * repeats every 4 seconds and compares the last frame time with the current time. A 20 second
 * timer posts a connection-lost toast unless a frame with a new size cancels it first. stopStream
 * cancels the timer and the watchdog and closes the stream.
 */
package com.norviria.wlyxh100yjy.control;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.JNMLib.JNMLib_JNI;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.JNWVideoView;
import com.norviria.wlyxh100yjy.vo.DeviceInfo;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayControl {
	private static String TAG = "VideoPlayControl";
	private JNWVideoView videoView;
	private Activity currentContext;
	private DeviceInfo currentDeviceInfo;
	private Message msg;
	private Timer progressTimer;
	public int startStreamId = -1;
	public int recStreamId = -1;
	public int talkId = -1;
	private Dialog dialog;

	public VideoPlayControl(Activity currentActivity, JNWVideoView videoView) {
		this.currentContext = currentActivity;
		this.videoView = videoView;
	}
	
	// 返回对象数据的回调函数
	public int callbackSetStreamInfo(int lStream, final byte[] lpBuf,
			int lSize, int lWidth, int lHeight, long lStamp, int lType,int lUserParam) throws InterruptedException {
		// 收到数据后在主线程关闭加载框
		if (dialog != null) {
			// The dialog is dismissed on the UI thread but tested here, so several frames may post
			// before it becomes null; the empty catch absorbs a later post that finds it null.
			currentContext.runOnUiThread(new Runnable() {
				public void run() {
					try {
						isPlaying = true;
						dialog.dismiss();dialog = null;
					} catch (Exception e) {}
				}
			});
		}

		// Only type 8 frames are drawn; type 1 frames are only logged as audio, and any other type
		// is ignored.
		if (lType == 8) {
			// Buffers are rebuilt only when the size changes; for example, 640x480 in RGB_565
			// gives a bitmap of 640*480*2 = 614400 bytes. ByteBuffer.wrap shares lpBuf, so the
			// buffer is wrapped again for every frame.
			if (videoView.videoWidth != lWidth || videoView.videoHeight != lHeight) {
				Log.e(TAG,"视频信息。。。。。。lpBuf:" + lpBuf.length+ "。。。。。。。。。lWidth：" + lWidth+ ".......lHeight:" + lHeight);
				videoView.is_drawblack = false;
				videoView.videoWidth = lWidth;
				videoView.videoHeight = lHeight;
				videoView.buffer = ByteBuffer.wrap(lpBuf);
				videoView.VideoBit = Bitmap.createBitmap(videoView.videoWidth,
						videoView.videoHeight, Bitmap.Config.RGB_565);

				if (progressTimer != null)
					progressTimer.cancel();

				videoView.getScaleSize(videoView.getWidth(),videoView.getHeight());
				// flag 0 marks the stream as live; the watchdog sets it to -1 once frames stop for
				// 5 seconds.
				videoView.flag = 0;

			}
			videoView.buffer = ByteBuffer.wrap(lpBuf);
			videoView.postInvalidate();
			videoView.currentTime = new Date().getTime();

		} else if (lType == 1) {
			Log.e(TAG, "音频");
		}
		return 0;
	}

	public void initVideoPlay(Intent intent) {
		currentDeviceInfo = (DeviceInfo) intent
				.getSerializableExtra("videoData");
		if (currentDeviceInfo == null) {
			ToastUtil.showMessage(currentContext, R.string.not_playdata);
		} else {
			if (currentDeviceInfo.getIsLogin() == 0) {
				ToastUtil.showMessage(currentContext, R.string.video_connect_lose);
			} else {
				startStream(currentDeviceInfo.getId(),currentDeviceInfo.getChnIndex());
				// The dialog appears only when the stream opened; a negative id has already queued
				// the open-error toast.
				if (startStreamId >= 0)
					dialog = ProgressDialog.show(currentContext, null, "加载中...", true,true, null);
			}
		}
	}

	// 开启码流
	public void startStream(String deviceId, int deviceChn) {
		// The stream id is negative on failure, and the call registers this object's
		// callbackSetStreamInfo as the frame callback.
		startStreamId = JNMLib_JNI.NML_OpenStream(deviceId, deviceChn,
				Global.JNM.SYS_STREAM_TYPE, 0,this,"callbackSetStreamInfo",0);
		
		if (startStreamId < 0) {
			msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.sendToTarget();
		} else {
			mHandler.post(mStreamConnect);
			progressTimer = new Timer();
			// The timer fires once and is cancelled only by a frame with new dimensions or by
			// stopStream.
			progressTimer.schedule(new TimerTask() {
				public void run() {
					msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			}, 20 * 1000);
		}
	}

	// 判断视频数据流接受状况
	Runnable mStreamConnect = new Runnable() {
		public void run() {
			if (videoView.currentTime != 0) {
				long nowTime = new Date().getTime();
				Log.i(TAG, "当前时间差为：" + (nowTime - videoView.currentTime));
				// For example, a 6 second gap blacks out the view and sets flag to -1. A later 21
				// second gap then resets currentTime to 0 and posts the lost toast, and the checks
				// pause until the next frame arrives.
				if (((nowTime - videoView.currentTime) >= 5000) && videoView.flag != -1) {
					videoView.is_drawblack = true;
					videoView.flag = -1;
					videoView.postInvalidate();
				} else if ((nowTime - videoView.currentTime) >= 20000) {
					videoView.currentTime = 0;
					msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();

				} else if ((nowTime - videoView.currentTime) < 5000) {
					videoView.flag = 0;
					videoView.is_drawblack = false;
				}
			} 
			// The watchdog reposts itself even before any frame arrives, until stopStream removes
			// it.
			mHandler.postDelayed(mStreamConnect, 4000);

		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showMessage(currentContext,R.string.video_connect_lose);
				break;
			case 2:
				ToastUtil.showMessage(currentContext,R.string.video_connect_lose);
				break;
			case 3:
				ToastUtil.showMessage(currentContext,R.string.open_stream_error);
				break;
			}
		}
	};

	public void stopStream() {
		// Nothing is done when the stream never opened, since the timer and watchdog start only on
		// success.
		if (startStreamId >= 0) {
			progressTimer.cancel();
			mHandler.removeCallbacks(mStreamConnect);
			JNMLib_JNI.NML_StopStream(startStreamId);
		}
	}
	
    /**
     * 数据播放
     */
    public AudioTrack track;
    /**
     * 语音数据缓存
     */
    public byte[] audioData;
	public boolean isPlaying;
    /**
     * 声音采集
     */
    public AudioRecord audioRecord;
    /**
     * 语音编码数据缓存
     */
    public byte[] encodeData;
    
    int maxjitter;
}
