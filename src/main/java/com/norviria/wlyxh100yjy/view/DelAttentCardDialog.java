package com.norviria.wlyxh100yjy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.vo.ShuttleVo;

/**
 * Asks before a shuttle person is deleted. It keeps the person it was last shown for, which the
 * confirm listener reads back through getShuttleVo.
 */
public class DelAttentCardDialog extends Dialog {

	private Context mContext;
	private ShuttleVo shuttleVo;
	private TextView tv_tip;
	private Button button_ok;
	private Button button_cancel;

	public DelAttentCardDialog(Context context) {
		super(context, R.style.dialog_default);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delattentcard);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		button_ok = (Button) findViewById(R.id.button_ok);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public ShuttleVo getShuttleVo() {
		return shuttleVo;
	}

	/**
	 * Shows the question for vo. Confirming closes the dialog, then calls oklistener. Does nothing
	 * when the activity is finishing.
	 */
	public void show(ShuttleVo vo, final View.OnClickListener oklistener) {
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		shuttleVo = vo;
		// The views are found in onCreate, which the first show runs.
		super.show();
		tv_tip.setText("确定删除接送人“" + vo.getName() + "”吗？");
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (oklistener != null) {
					oklistener.onClick(v);
				}
			}
		});
	}
}
