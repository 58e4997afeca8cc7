package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Shows the camera stream. VideoPlayControl fills the fields from each frame the JNMLib stream
 * hands it (size, the RGB_565 pixel buffer and bitmap, the time of the last frame) and calls
 * postInvalidate; onDraw copies the buffer into the bitmap and draws it fitted into the view, or
 * draws black once the stream has stalled.
 */
public class JNWVideoView extends View {

	public int videoWidth;
	public int videoHeight;
	/**
	 * Pixels of the latest frame, in the RGB_565 layout of VideoBit.
	 */
	public ByteBuffer buffer;
	public Bitmap VideoBit;
	/**
	 * Set by the control when no frame came for 5 s: the view is drawn black.
	 */
	public boolean is_drawblack;
	/**
	 * Time (ms) the last frame arrived; 0 when none is awaited.
	 */
	public long currentTime;
	/**
	 * 0 while frames come, -1 after the stall was drawn.
	 */
	public int flag;

	/**
	 * Where the frame is drawn: the largest rectangle of the frame's aspect ratio centred in the
	 * view.
	 */
	private Rect dstRect = new Rect();

	public JNWVideoView(Context context) {
		super(context);
	}

	public JNWVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JNWVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fits the frame into a view of the given size keeping its aspect ratio; e.g. a 640x480 frame
	 * in a 1080x1920 view gets 1080x810, centred vertically.
	 */
	public void getScaleSize(int width, int height) {
		if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
			dstRect.set(0, 0, width, height);
			return;
		}
		int w = width;
		int h = (int) ((long) width * videoHeight / videoWidth);
		if (h > height) {
			h = height;
			w = (int) ((long) height * videoWidth / videoHeight);
		}
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		dstRect.set(left, top, left + w, top + h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		getScaleSize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (is_drawblack || VideoBit == null || buffer == null) {
			canvas.drawColor(Color.BLACK);
			return;
		}
		// A buffer shorter than the bitmap (a torn frame) keeps the last picture.
		if (buffer.capacity() >= VideoBit.getByteCount()) {
			buffer.rewind();
			VideoBit.copyPixelsFromBuffer(buffer);
		}
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(VideoBit, null, dstRect, null);
	}

	/**
	 * Saves the last frame as a JPEG, used as the camera's thumbnail in the video list. Does
	 * nothing when no frame came.
	 */
	public void saveBitmap(File file) {
		if (VideoBit == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			VideoBit.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
