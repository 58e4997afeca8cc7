/*
 * Plays one camera's stream full screen and adds volume, zoom, bar-hiding and pan-tilt controls.
 * initData reads the DeviceInfo passed as "videoData" and hands the intent to VideoPlayControl,
 * which drives the JNWVideoView. initView then titles the screen with the device name, so initData
 * must run first. A background "init" task looks up the seek bar and the AudioManager, and its UI
 * step binds volume and wires the buttons. On destroy, a playing stream is snapshotted to the
 * cache before it is stopped.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.control.JNMControl;
import com.norviria.wlyxh100yjy.control.VideoPlayControl;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.JNWVideoView;
import com.norviria.wlyxh100yjy.view.VerticalSeekBar;
import com.norviria.wlyxh100yjy.vo.DeviceInfo;

import java.io.File;

public class VideoSeeActivity extends BaseActivity implements UiThread.UIThreadEvent,
		View.OnClickListener {
	private MQuery mq;
	private VerticalSeekBar seekbar;
	private AudioManager mAudioManager;
	private VideoPlayControl playControl;
	private JNWVideoView videoview;

	private float scaleX;
	private float scaleY;
	private int newX;
	private int newY;
	private View emptyView;
	/**
	 * When true, the next zoom tap enlarges the video; the flag flips after every zoom tap. isHide
	 * tracks whether the top and right bars are hidden.
	 */
	private boolean isZoom = true;
	private boolean isHide = false;
	private DeviceInfo deviceinfo;
	private int controlResultCode;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		// 设置窗体无标题，无状态栏
		if (Build.VERSION.SDK_INT >= 13) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		} else {
			setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		}
		setContentView(R.layout.activity_videosee);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.uithread().setFlag("init").start(this);
		Intent intent = getIntent();
		deviceinfo = (DeviceInfo) intent.getSerializableExtra("videoData");

		videoview = (JNWVideoView) findViewById(R.id.videoview);
		playControl = new VideoPlayControl(this, videoview);
		playControl.initVideoPlay(intent);
	}

	@Override
	public void initView() {
		TextView tv = (TextView) mq.id(R.id.tv_title).getView();
		tv.setText(deviceinfo.getDeviceName());
	}

	@Override
	protected void onDestroy() {
		if (playControl.isPlaying) {
			// The snapshot is taken only while playing and before stopStream. Its file name joins
			// the device id and the channel name, so each channel keeps its own cached image.
			videoview.saveBitmap(new File(Global.CACHEPATH, "video-"
					+ deviceinfo.getId() + deviceinfo.getChnName() + ".img"));
		}
		playControl.stopStream();
		super.onDestroy();
	}

	@Override
	public Object runInThread(String taskId, Object params,
			UiThread.Publisher baseActivityPublisher) {
		if (taskId.equals("init")) {
			seekbar = (VerticalSeekBar) findViewById(R.id.seekBar);
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		return null;
	}

	@Override
	public void runInUi(String taskId, Object params, boolean ispublish,
			float progress) {
		if (taskId.equals("init")) {
			int currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 最大音量
			// The bar runs from 0 to the maximum music volume and starts at the current volume.
			// Every change, whether from the user or from code, sets the stream volume directly
			// with flags 0, so the system volume panel is not shown.
			seekbar.setMax(maxVolume);
			seekbar.setProgress(currentVolume);
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int size,
						boolean fromUser) {
					mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, size, 0);
				}
			});

			emptyView = mq.id(R.id.layout_empty).getView();
			mq.id(R.id.video_empty).clicked(this);
			mq.id(R.id.img_zoom).clicked(this);
			mq.id(R.id.img_back).clicked(this);

			mq.id(R.id.btn_top).clicked(this);
			mq.id(R.id.btn_bottom).clicked(this);
			mq.id(R.id.btn_left).clicked(this);
			mq.id(R.id.btn_right).clicked(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_zoom:
			// A scaleX of 0 marks the factors as not yet computed, so they are worked out once
			// from the sizes measured at the first tap and then reused. For example, an empty area
			// of 1080x600 over a 540x300 video gives scales of 2 and 2; with left and top at 0,
			// newX = (540 - 1080)/2 = -270 and newY = (300 - 600)/2 = -150.
			if (scaleX == 0) {
				int emptyWidth = emptyView.getMeasuredWidth();
				int emptyHeight = emptyView.getMeasuredHeight();
				int videoWidth = videoview.getMeasuredWidth();
				int videoHeight = videoview.getMeasuredHeight();
				scaleX = emptyWidth * 1f / videoWidth;
				scaleY = emptyHeight * 1f / videoHeight;
				newX = (int) ((videoWidth - videoWidth * scaleX) / 2f - emptyView
						.getLeft());
				newY = (int) ((videoHeight - videoHeight * scaleY) / 2f - emptyView
						.getTop());
			}
			if (isZoom) {
				ViewHelper.setScaleX(videoview, scaleX);
				ViewHelper.setScaleY(videoview, scaleY);
				// X takes the negated offset and Y takes the offset as computed, so with the
				// example above the view is placed at x 270 and y -150.
				ViewHelper.setX(videoview, -newX);
				ViewHelper.setY(videoview, newY);
			} else {
				// Restores the unscaled size and the origin position.
				ViewHelper.setScaleX(videoview, 1);
				ViewHelper.setScaleY(videoview, 1);
				ViewHelper.setX(videoview, 0);
				ViewHelper.setY(videoview, 0);
			}
			isZoom = !isZoom;
			break;
		case R.id.video_empty:
			// The bars toggle only while isZoom is true, that is, while the video is not enlarged.
			if (isZoom) {
				if (isHide) {
					mq.id(R.id.layout_top).visibility(View.VISIBLE);
					mq.id(R.id.layout_right).visibility(View.VISIBLE);
				} else {
					mq.id(R.id.layout_top).visibility(View.GONE);
					mq.id(R.id.layout_right).visibility(View.GONE);
				}
				isHide = !isHide;
			}
			break;
		case R.id.btn_left:
			// Each direction button sends its own code to devCtrlPtz (top 0, bottom 2, left 3,
			// right 4), and any nonzero result is shown in a toast together with the code.
			controlResultCode = JNMControl.devCtrlPtz(deviceinfo, 3);
			if (controlResultCode != 0) {
				ToastUtil.showMessage(this, "控制失败:" + controlResultCode);
			}
			break;
		case R.id.btn_top:
			controlResultCode = JNMControl.devCtrlPtz(deviceinfo, 0);
			if (controlResultCode != 0) {
				ToastUtil.showMessage(this, "控制失败:" + controlResultCode);
			}
			break;
		case R.id.btn_bottom:
			controlResultCode = JNMControl.devCtrlPtz(deviceinfo, 2);
			if (controlResultCode != 0) {
				ToastUtil.showMessage(this, "控制失败:" + controlResultCode);
			}
			break;
		case R.id.btn_right:
			controlResultCode = JNMControl.devCtrlPtz(deviceinfo, 4);
			if (controlResultCode != 0) {
				ToastUtil.showMessage(this, "控制失败:" + controlResultCode);
			}
			break;
		default:
			break;
		}
	}
}
