/*
 * Shows a square alert dialog for a child's watch event. The message and icon are chosen by an
 * event code, the OK and cancel buttons forward to listeners from the caller, and three tappable
 * choices select a time of 10, 30 or 60 minutes. The views are looked up in onCreate, so
 * show(text, type, ...) calls super.show() first, which runs onCreate on the first show, and only
 * then fills them. Each time choice is posted through ClassConcrete with this class. The
 * background bitmap is decoded once and shared by all instances through a static soft reference.
 */
package com.norviria.wlyxh100yjy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;

import java.lang.ref.SoftReference;

public class WarnningDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private ImageView imageView;
	private TextView textview;
	private String time = "10分钟";
	private Button button_ok;
	private Button button_cancel;
	private TextView babyname;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	/**
	 * When true, dismissing the dialog also finishes the host Activity; the Context-only
	 * constructor leaves it false.
	 */
	private boolean closewhenDismiss;
	/**
	 * View id of the highlighted choice, kept so onClick can reset that image before marking the
	 * new one.
	 */
	private int chooiceImgId;

	public WarnningDialog(Activity context, boolean closewhenDismiss) {
		super(context, R.style.dialog_default);
		mContext = context;
		this.closewhenDismiss = closewhenDismiss;
	}

	public WarnningDialog(Context context) {
		super(context, R.style.dialog_default);
		mContext = context;

	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (closewhenDismiss&&mContext instanceof Activity) {

			((Activity) mContext).finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_warnning);
		// The cast requires mContext to be an Activity, even when the Context constructor was
		// used; any other Context throws ClassCastException here.
		WindowManager wm = ((Activity) mContext).getWindowManager();

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The side is 90% of the shorter screen edge, capped at 300 dp converted to pixels; a
		// 1080x1920 px screen gives 972 px before the cap.
		int tagpx =(int) (Math.min(dm.widthPixels, dm.heightPixels)*0.9);
		if (tagpx>DensityUtil.dip2px(mContext, 300)) {
			tagpx =DensityUtil.dip2px(mContext, 300);
		}
		
		// Decodes only when nothing is cached yet or the soft reference was cleared; otherwise the
		// shared bitmap is reused.
		if (bg_bitmap==null||bg_bitmap.get()==null) {
			LogUtil.showlog("decodeResource");
			Bitmap bitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.bg_dialog_warnning);
			
			bg_bitmap = new SoftReference<Bitmap>(bitmap);
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = tagpx;
		lp.height = tagpx;
		

		findViewById(R.id.layout).setBackgroundDrawable(
				new BitmapDrawable(bg_bitmap.get()));
		button_ok = (Button) findViewById(R.id.button_ok);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		textview = (TextView) findViewById(R.id.tv_tip);
		babyname = (TextView) findViewById(R.id.babyname);
		imageView = (ImageView) findViewById(R.id.icon_warnning);
		imageView1 = (ImageView) findViewById(R.id.img_chooice_1);
		imageView2 = (ImageView) findViewById(R.id.img_chooice_2);
		imageView3 = (ImageView) findViewById(R.id.img_chooice_3);

		
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);

		imageView1.setImageResource(R.drawable.bg_timesetting_yellow);
		// The first choice starts highlighted, which matches the initial "10分钟" value of time.
		chooiceImgId = R.id.img_chooice_1;
		LogUtil.showlog("tv:" + textview + "babyname:" + babyname);

	}


	public void show(String text, String type, View.OnClickListener oklistener,
			View.OnClickListener cancellistener) {

		// Returns without showing when there is no context or the host Activity is already
		// finishing.
		if (mContext == null
				|| (mContext instanceof Activity && ((Activity) mContext)
						.isFinishing())) {
			return;
		}
		// Must come before the setText calls, because the views are looked up in onCreate, which
		// runs on the first show; before that they are null.
		super.show();
		babyname.setText("您的孩子：" + text);
		// Any code other than the three checked falls to the last branch and its message; type
		// must not be null, or equals throws.
		if (type.equals("pzbj")) {
			textview.setText("您的孩子可能跌倒！");

			imageView.setImageResource(R.drawable.icon_warnning_drop);
		} else if (type.equals("dlbz")) {
			textview.setText("检测到手表电量过低，请及时充电保证正常使用!");

			imageView.setImageResource(R.drawable.icon_warnning_power);
		} else if (type.equals("lkzl")) {
			textview.setText("您的孩子走出安全区域 !");
			imageView.setImageResource(R.drawable.icon_warnning_geofece);
		} else {
			textview.setText("您孩子的手表脱落啦!");

			imageView.setImageResource(R.drawable.icon_warnning_watch);
		}

		if (button_ok != null) {
			// Either listener may be null, which makes that button do nothing; nothing here
			// dismisses the dialog.
			button_ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (oklistener != null)
						oklistener.onClick(v);

				}
			});
		}
		if (button_cancel != null) {
			button_cancel
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cancellistener != null)
								cancellistener.onClick(v);

						}
					});
		}
		if (imageView1 != null) {
			imageView1.setOnClickListener(this);

		}
	}

	/**
	 * Static, so one decoded background serves every dialog instance until the soft reference is
	 * cleared.
	 */
	private static SoftReference<Bitmap> bg_bitmap;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_chooice_1:
		case R.id.img_chooice_2:
		case R.id.img_chooice_3:

			// Unmark the previous choice and highlight the tapped one
			ImageView iv = (ImageView) findViewById(chooiceImgId);
			// Resetting before marking means a tap on the current choice leaves it highlighted and
			// posts the same time again.
			iv.setImageResource(R.drawable.bg_locsetting_arc);
			((ImageView) findViewById(v.getId()))
					.setImageResource(R.drawable.bg_timesetting_yellow);
			chooiceImgId = v.getId();
			if (chooiceImgId == R.id.img_chooice_1) {
				time = "10分钟";
			} else if (chooiceImgId == R.id.img_chooice_2) {
				time = "30分钟";
			} else {
				time = "60分钟";

			}
			ClassConcrete.getInstance().postDataUpdate(this.getClass(), time);
			break;

		default:
			break;
		}

	}
}
