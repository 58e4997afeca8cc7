package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;

import java.io.File;

/**
 * Hold to talk: pressing starts recording the microphone into the save path, releasing stops it.
 * A recording of at least a second is handed to the listener; a shorter one, or a cancelled
 * touch, is deleted.
 */
public class RecordButton extends Button {

	/**
	 * Shortest recording kept, in ms, measured between the press and the release events.
	 */
	private static final int MIN_INTERVAL_TIME = 1000;

	private String mFileName;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	private long startTime;
	private CharSequence normalText;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The file the next recording is written to (3gp, AMR narrow band). Its folder is made when
	 * recording starts.
	 */
	public void setSavePath(String path) {
		mFileName = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTime = event.getEventTime();
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			finishRecord(event.getEventTime() - startTime);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRecord();
			break;
		}
		super.onTouchEvent(event);
		return true;
	}

	private void startRecording() {
		if (mFileName == null) {
			return;
		}
		File parent = new File(mFileName).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// No microphone or no file: nothing is recorded and the release does nothing.
			LogUtil.showlog("record start failed:" + e);
			recorder.release();
			recorder = null;
			ToastUtil.showMessage(getContext(), "录音失败");
			return;
		}
		normalText = getText();
		setText("松开 结束");
	}

	/**
	 * Stops the recorder. Returns false when stop failed, which leaves no usable file.
	 */
	private boolean stopRecording() {
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no audio came in yet.
			ok = false;
		}
		recorder.release();
		recorder = null;
		setText(normalText);
		return ok;
	}

	private void finishRecord(long duration) {
		if (recorder == null) {
			return;
		}
		boolean ok = stopRecording();
		if (!ok || duration < MIN_INTERVAL_TIME) {
			ToastUtil.showMessage(getContext(), "时间太短！");
			new File(mFileName).delete();
			return;
		}
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(mFileName);
		}
	}

	private void cancelRecord() {
		if (recorder == null) {
			return;
		}
		stopRecording();
		new File(mFileName).delete();
	}

	/**
	 * Given the path of a recording that was kept.
	 */
	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}
}
