/*
 * A dialog built from the send-message layout, sized as a square of 90% of the shorter screen side
 * and capped at 300 dp. It can finish its host Activity when it is dismissed. A background bitmap
 * is decoded and held in a static soft reference that all instances share, and it is decoded again
 * after the system reclaims it. show attaches the caller's click listener to the send button.
 */
package com.norviria.wlyxh100yjy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;

import java.lang.ref.SoftReference;

public class SedMessDialog extends Dialog {
	private Button button_send;
	private Context mContext;
	private boolean closewhenDismiss;
	/**
	 * Static and soft, so the bitmap outlives single dialogs but can be freed under memory
	 * pressure. The null checks below then trigger a new decode.
	 */
	private static SoftReference<Bitmap> bg_bitmap;

	public SedMessDialog(Context context) {
		super(context, R.style.dialog_default);
		mContext = context;
	}

	public SedMessDialog(Activity activity, boolean closewhenDismiss) {
		super(activity, R.style.dialog_default);
		mContext = activity;
		this.closewhenDismiss = closewhenDismiss;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The Context-only constructor leaves closewhenDismiss false, so only the Activity
		// constructor can make dismiss finish the host.
		if (closewhenDismiss&&mContext instanceof Activity)
			((Activity) mContext).finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sendmess);
		// The context must be an Activity here; a plain Context throws ClassCastException.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// On a 1080×1920 screen this gives 972 px. If 300 dp converts to 900 px, the cap lowers it
		// to 900.
		int tagpx = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.9);
		if (tagpx>DensityUtil.dip2px(mContext, 300))
			tagpx=DensityUtil.dip2px(mContext, 300);
		if (bg_bitmap == null || bg_bitmap.get() == null) {
			LogUtil.showlog("decodeResource");
			Bitmap bitmap = BitmapFactory
					.decodeResource(getContext().getResources(),
							R.drawable.bg_dialog_setpwd);
			bg_bitmap = new SoftReference<Bitmap>(bitmap);
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = tagpx;
		lp.height = tagpx;
		button_send = (Button) findViewById(R.id.button_send);
	}

	public void show(final View.OnClickListener oklistener) {
		// Showing is skipped when there is no context or the Activity is already finishing.
		if (mContext == null
				|| (mContext instanceof Activity && ((Activity) mContext)
						.isFinishing()))
			return;
		// onCreate runs during the first show and sets button_send, so the listener can only be
		// attached after super.show().
		super.show();
		if (button_send != null)
			button_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (oklistener != null)
						oklistener.onClick(arg0);
				}
			});
	}
}
