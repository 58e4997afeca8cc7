/*
 * Shows a password-entry dialog whose window size comes from the screen and a shared background
 * bitmap, and wires its OK and cancel buttons to caller listeners on each show. Callers construct
 * it, call show with a tip text and two listeners, and read the typed text through getPwd. The
 * two-argument constructor can also make dismissal finish the owning activity.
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
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;

import java.lang.ref.SoftReference;

public class SetPwdDialog extends Dialog {
	public SetPwdDialog(Context context) {
		super(context, R.style.dialog_default);
		this.mContext = context;
		
	}

	/**
	 * Only this constructor sets closewhenDismiss. The one-argument form leaves it false, so
	 * dismissing never finishes anything.
	 */
	public SetPwdDialog(Activity activity,boolean closewhenDismiss) {
		super(activity, R.style.dialog_default);
		this.mContext = activity;
		this.closewhenDismiss=closewhenDismiss;
	}
	private boolean closewhenDismiss;
	@Override
	public void dismiss() {
		super.dismiss();
		if(closewhenDismiss&&mContext instanceof Activity){
			((Activity)mContext).finish();
		}
	}

	private Context mContext;
	private Button button_ok;
	private Button button_cancel;
	private TextView textview;
	private PassworldTextView edt_password;
	/**
	 * Static, so every instance shares one decoded background. The soft reference lets the bitmap
	 * be reclaimed under memory pressure, after which onCreate decodes it again.
	 */
	private static SoftReference<Bitmap> bg_bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setpwd);
		
		// The cast requires mContext to be an Activity here, even when the one-argument
		// constructor was used.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Width is 90% of the shorter screen side, capped at the pixel size of 300dp. For a
		// 1080x1920 screen the uncapped value is 972.
		int tagpx = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.9);
		if(tagpx> DensityUtil.dip2px(mContext, 300))tagpx = DensityUtil.dip2px(mContext, 300);
		
		
		if(bg_bitmap==null||bg_bitmap.get()==null){
			LogUtil.showlog("decodeResource");
			Bitmap bitmap=BitmapFactory.decodeResource((getContext()).getResources(),	R.drawable.bg_dialog_setpwd);
			bg_bitmap=new SoftReference<Bitmap>(bitmap);
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = tagpx;
		// Height keeps the bitmap's aspect ratio at the chosen width: a 600x400 bitmap at width
		// 900 gives 400/600*900 = 600. The 1.0F forces float division so the ratio is not
		// truncated to zero.
		lp.height = (int) (1.0F * bg_bitmap.get().getHeight() / (bg_bitmap.get()).getWidth() * tagpx);
		findViewById(R.id.layout).setBackgroundDrawable(new BitmapDrawable(bg_bitmap.get()));
		
		
		button_ok = (Button) findViewById(R.id.button_ok);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		textview = (TextView) findViewById(R.id.tv_tip);
		this.edt_password=(PassworldTextView) findViewById(R.id.edt_password);
		LogUtil.showlog("tv:" + textview);  
	}
	
	public String getPwd(){
		// Returns null until onCreate has run and bound the field.
		if(edt_password==null)return null;
		return edt_password.getText().toString();
	}

	public void show(String text,final View.OnClickListener oklistener,
			final View.OnClickListener cancellistener) {
		if (mContext == null)
			return;
		if ((mContext instanceof Activity) && ((Activity) mContext).isFinishing())
			return;
		// Dialog.show runs onCreate on the first display, which binds textview and the buttons, so
		// it must come before they are used below.
		super.show();
		textview.setText(text);
		if (button_ok != null){
			
			// Listeners are wrapped so a null one is ignored, and each show replaces the previous
			// wrappers.
			button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (oklistener != null)
						oklistener.onClick(arg0);
				}
			});
		}
		if (button_cancel != null){
			
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (cancellistener != null)
						cancellistener.onClick(arg0);
				}
			});
		}
	}
}
