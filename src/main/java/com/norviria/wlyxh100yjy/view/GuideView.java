/*
 * Full-view guide overlay that dims the screen, cuts an oval window over one target region at a
 * time, and points to it with an arrow and a labelled bubble. init fills the list with random test
 * regions, and setData replaces it. onDraw renders the entry at currGuideIndex, and each touch
 * event advances the index and redraws. Once the index passes the end, the next draw finishes the
 * hosting activity if the context is one.
 */
package com.norviria.wlyxh100yjy.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.vo.GuideData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: GuideView
 * @Description:视图覆盖引导
 * 
 */
public class GuideView extends View {

	private Paint mPaint;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Matrix mat = new Matrix();
	private int SCREEN_W = 0;
	private int SCREEN_H = 0;
	Canvas mcanvas = null;
	private Context mcontext;
	private Bitmap bm_bg;

	NinePatch patch;
	// 引导数据列表
	private List<GuideData> list;
	private int currGuideIndex;

	public GuideView(Context context) {
		super(context);
		init(context);
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Stores the nine-patch in the patch field as a side effect. onDraw reads patch.getHeight()
	 * right after calling this, so this call must come first.
	 */
	public void drawNinepath(Canvas canvas, int id, RectF rf) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		patch = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		patch.getHeight(); // 获取图片高度
		patch.draw(canvas, rf);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		mcontext = context;
		WindowManager wm = (WindowManager) context.getSystemService("window");
		SCREEN_W = wm.getDefaultDisplay().getWidth();
		SCREEN_H = wm.getDefaultDisplay().getHeight();
		setBackgroundResource(R.drawable.page3);
		// 初始化测试数据
		list = new ArrayList<GuideData>();
		// Creates 49 entries with sizes from 100 to 299, x from 0 to 999 and y from 0 to 699,
		// independent of the screen size read above.
		for (int i = 1; i < 50; i++) {
			GuideData data = new GuideData();
			data.conent = "content:" + i;
			data.height = (int) (Math.random() * 200) + 100;
			data.width = (int) (Math.random() * 200) + 100;
			data.x = (int) (Math.random() * 1000);
			data.y = (int) (Math.random() * 700);
			list.add(data);
		}
	}

	private Bitmap setBitmapAlpha(Bitmap bm, int alpha) {
		int[] argb;
		int width, height;

		height = bm.getHeight();
		width = bm.getWidth();
		argb = new int[width * height];

		bm.getPixels(argb, 0, width, 0, 0, width, height);
		// 修改透明度0~255，越大越明显，但色彩减弱越多，越来越单一
		for (int i = 0; i < argb.length; i++) {
			// The & 0 drops every original channel, so each pixel becomes black with the given
			// alpha. With 99 that is about 39 percent opacity.
			argb[i] = (alpha << 24) | (argb[i] & 0);
		}

		bm = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);

		return bm;
	}

	public void setData(List<GuideData> list) {
		this.list = list;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] origin = new float[2];
		// Built once, at the view's size, on the first draw; a later size change keeps the old
		// buffer.
		if (bm_bg == null) {
			// 初始化透明度
			bm_bg = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			bm_bg = setBitmapAlpha(bm_bg, 99);
		}
		if (mPaint == null) {
			// 设置画笔透明
			mPaint = new Paint();
			mPaint.setAlpha(0);
			// 设置画笔的透亮部分为绘制部分
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// 设置画笔抗锯齿
			mPaint.setAntiAlias(true);
		}
		if (list != null) {
			// Reached when touches advance past the last entry. An empty list finishes on the
			// first draw.
			if (currGuideIndex >= list.size()) {
				// 如果引导已是最后，则结束此页面
				if (mcontext instanceof Activity) {
					((Activity) mcontext).finish();
				}
				return;
			}
			GuideData data = list.get(currGuideIndex);
			// 设置位图源数据
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas();
			mCanvas.setBitmap(mBitmap);
			// 绘制的背景图设置
			mCanvas.drawBitmap(bm_bg, 0, 0, null);

			origin[0] = data.x;
			origin[1] = data.y;
			RectF rf = new RectF(origin[0], origin[1], origin[0] + data.width,
					origin[1] + data.height);
			// DST_IN with alpha 0 clears the oval, leaving a transparent window through the dim
			// layer. Example: x=100, y=200, width 150 and height 120 give an oval inside
			// (100,200)-(250,320).
			mCanvas.drawOval(rf, mPaint);
			canvas.drawBitmap(mBitmap, 0, 0, null);
			// 箭头起点：引导区域右侧中点
			origin[0] = data.x + data.width;
			origin[1] = data.y + (float) data.height / 2;
			Bitmap array = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_array);
			Matrix m = new Matrix();

			float bweidth = DensityUtil.dip2px(mcontext, 60); // 箭头图的宽高
			float bheight = DensityUtil.dip2px(mcontext, 100);
			// Scales the arrow image to 60 by 100 dp, then places its top-left corner at the
			// region's right-middle point, which is (250,260) in the example.
			m.setScale(bweidth / array.getWidth(), bheight / array.getHeight());
			m.postTranslate(origin[0], origin[1]); // 移动到指定位置
			canvas.drawBitmap(array, m, null);

			LogUtil.showlog("origin:" + origin[0] + "," + origin[1]);

			// 绘制文本
			Paint mTextPaint = new Paint();
			// 设置文本大小
			mTextPaint.setTextSize(DensityUtil.dip2px(mcontext, 22));
			float textlen = mTextPaint.measureText(data.conent);
			// The width of O stands in for the line height when sizing the bubble.
			float textsize = mTextPaint.measureText("O");
			// 文字的内间距
			float textpading = DensityUtil.dip2px(mcontext, 12);
			// texttop 基线距离
			float texttop = DensityUtil.dip2px(mcontext, 3);

			// The bubble's left edge sits at the arrow's right end minus half the text width and
			// the padding. Its top sits near the arrow's bottom, raised by 3 dp.
			origin[0] = (int) (data.x + data.width + bweidth - textlen / 2 - textpading); // 基线开始x坐标系
			origin[1] = (int) (data.y + (float) data.height / 2 + bheight - texttop);// 基线开始

			// The bubble is the text width plus padding on both sides, by the width of O plus
			// padding above and below.
			RectF rf2 = new RectF(origin[0], origin[1], origin[0] + textlen + 2
					* textpading, origin[1] + textsize + 2 * textpading);
			drawNinepath(canvas, R.drawable.bg_mapname, rf2);
			// The baseline shifts right by the padding, and down by the padding plus half the
			// nine-patch image height.
			origin[0] += (int) textpading; // 向左边内边距距离
			origin[1] += (int) textpading + patch.getHeight() / 2; // 向上边内边距一半
			canvas.drawText(data.conent, origin[0], origin[1], mTextPaint);
		}
	}

	private Bitmap bmdeal(Bitmap bm, Matrix mr) {
		Canvas cv = new Canvas();
		cv.drawBitmap(bm, mr, null);
		cv.save();

		return bm;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event that reaches this view counts as one step, and invalidate makes onDraw
		// show the next entry or finish.
		currGuideIndex++;
		invalidate();
		return super.onTouchEvent(event);
	}

}
