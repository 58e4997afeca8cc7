/*
 * Dialog that presents a shared baby's details (sharer, avatar, name and birth date) and lets the
 * user pick a relation before adding the baby. The constructor reads the logged-in user, onCreate
 * builds the three relation buttons, and show(vo, listener) fills in the views. The caller's add
 * listener can then read the choice through getChooiceRelation.
 */
package com.norviria.wlyxh100yjy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.NewBabyVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

public class AddBabyDialog extends Dialog {
	private Context mContext;
	private UserVO user;
	private RadioButton[] btn;

	public AddBabyDialog(Context context) {
		super(context, R.style.dialog_default);
		this.mContext = context;
		user = Setting.getInstance(mContext).getUser();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_addbaby);
		// The index order matters: getChooiceRelation treats 0 as father, 1 as mother and 2 as
		// parent.
		btn = new RadioButton[3];
		btn[0] = (RadioButton) findViewById(R.id.check_father);
		btn[1] = (RadioButton) findViewById(R.id.check_mother);
		btn[2] = (RadioButton) findViewById(R.id.check_parent);
		// 设置对话框的宽，高
		int tagpwidth = DensityUtil.dip2px(mContext, 250);
		int tagpheight = DensityUtil.dip2px(mContext, 350);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = tagpwidth;
		lp.height = tagpheight;
	}
	
	public void show(NewBabyVo vo,android.view.View.OnClickListener listener){
		// super.show() runs first so that onCreate has inflated the layout before the lookups
		// below.
		super.show();
		TextView from = (TextView) findViewById(R.id.from);
		from.setText(vo.getShareName()+"的分享");
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ImageView head = (ImageView) findViewById(R.id.head);
		String s = user.getTouxiang()+vo.getShareImage();
		NetAccess.image(head,vo.getShareImage(), R.drawable.header_baby, R.drawable.header_baby);
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(vo.getShareBabyName());
		TextView date = (TextView) findViewById(R.id.date);
		// Reformats the birth value as yyyy-MM-dd for display.
		String birth = DateUtil.getdatebyformat(vo.getShareBabyBirth(), null, "yyyy-MM-dd");
		date.setText(birth);
		
		// With a null listener the add button gets no handler, while the close button always
		// dismisses.
		if (listener != null) {
			findViewById(R.id.button_add).setOnClickListener(listener);
		}
	}
	
	public String getChooiceRelation() {
		// Falls back to 爸爸 when neither of the other two buttons is checked. btn stays null until
		// onCreate has run.
		String relation = "爸爸";
		if (btn[1].isChecked()) {
			relation = "妈妈";
		} else if (btn[2].isChecked()) {
			relation = "家长";
		}
        return relation;
	}

}
