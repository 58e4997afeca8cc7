/*
 * Renders the home menu grid, one TextView per HomeMenuVo. Each item's module code is looked up in
 * a static table of known modules, which gives a local icon and a target activity. Items with an
 * unknown code but a picture URL load their icon in the background, with the tag on the TextView
 * keeping late results off reused rows. Clicks start the mapped activity, or open a web view with
 * the item's URL when the code is unknown. Null items, and unknown codes without a picture, become
 * blank plain views.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AttendanceActivity;
import com.norviria.wlyxh100yjy.activity.BindAttenCardActivity;
import com.norviria.wlyxh100yjy.activity.ClassCircleActivity;
import com.norviria.wlyxh100yjy.activity.GroundCircleActivity;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.activity.ParentingInformationActivity;
import com.norviria.wlyxh100yjy.activity.SchoolInfoActivity;
import com.norviria.wlyxh100yjy.activity.SchoolNoticeActivity;
import com.norviria.wlyxh100yjy.activity.VideoListActivity;
import com.norviria.wlyxh100yjy.activity.VideoListBabyActivity;
import com.norviria.wlyxh100yjy.activity.WeekFooListActivity;
import com.norviria.wlyxh100yjy.util.PhotoEditor;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.HomeMenuDataVo;
import com.norviria.wlyxh100yjy.vo.HomeMenuVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.util.HashMap;
import java.util.Map;

public class HomeMenuAdapter extends AppAdapter<HomeMenuVo> {
    public HomeMenuAdapter(Activity activity) {
	super(activity);
    }

    /**
     * Static and keyed by module code, so every adapter instance shares these entries; the first
     * constructor argument comes back through getType() in the click handler, where the value 2
     * (the "czjl" entry) picks its target at tap time.
     */
    private static Map<String, HomeMenuDataVo> map = new HashMap<String, HomeMenuDataVo>();

    static {
	map.put("xxtz", new HomeMenuDataVo(1, R.drawable.selector_icon_schoolnoti, "学校通知", SchoolNoticeActivity.class));
	map.put("czjl", new HomeMenuDataVo(2, R.drawable.selector_icon_attendent, "出勤记录", BindAttenCardActivity.class));
	map.put("mzsp", new HomeMenuDataVo(3, R.drawable.selector_icon_foodlist, "每周食谱", WeekFooListActivity.class));
	map.put("bjq", new HomeMenuDataVo(4, R.drawable.icon_classcir, "班级圈", ClassCircleActivity.class));
	map.put("zhz", new HomeMenuDataVo(5, R.drawable.icon_save, "找孩子", HomeNewActivity.class));
	map.put("khz", new HomeMenuDataVo(6, R.drawable.icon_viedo, "看孩子", VideoListActivity.class));
	map.put("czq", new HomeMenuDataVo(7, R.drawable.icon_groundcir, "成长圈", GroundCircleActivity.class));
	map.put("xyfc", new HomeMenuDataVo(10, R.drawable.icon_schoolinfo, "校园风采", SchoolInfoActivity.class));
	map.put("bbzx", new HomeMenuDataVo(8, R.drawable.icon_video_baby, "宝宝在线", VideoListBabyActivity.class));
	map.put("yezx", new HomeMenuDataVo(9, R.drawable.icon_parentinginfo, "育儿资讯", ParentingInformationActivity.class));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// Blank rows returned below are plain Views with no R.id.textview, so a recycled blank must be
	// replaced by a fresh inflate before it can be bound.
	if (convertView == null || convertView.findViewById(R.id.textview) == null) {
	    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_homemenu, null);
	}
	final HomeMenuVo vo = mlist.get(position);
	final TextView textview = (TextView) ViewHolder.get(convertView, R.id.textview);
	// The TextView lookup above still ran on the inflated row; a null item throws that row away
	// and shows an empty View instead.
	if (vo == null) {
	    convertView = new View(mActivity);
	} else {
	    textview.setText(vo.getModuleName());
	    // Tagging with the current item lets the background callback check whether this TextView
	    // still shows the same item when the bitmap arrives.
	    textview.setTag(R.id.textview, vo);
	    final HomeMenuDataVo vo2 = map.get(vo.getModuleCode());
	    if (vo2 == null) {
		if (TextUtils.isEmpty(vo.getPic())) {
		    convertView = new View(mActivity);
		    return convertView;
		} else {
		    UiThread.init(mActivity).setObject(vo).start(new UiThread.UIThreadEvent() {

			@Override
			public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
			    if (obj instanceof HomeMenuVo) {
				try {
				    HomeMenuVo vo = (HomeMenuVo) obj;
				    // Any exception here makes the result null, which runInUi treats as a failed
				    // load and answers with the fallback icon.
				    return PhotoEditor.getNetBitmapWithCache(vo.getPic());
				} catch (Exception e) {
				    e.printStackTrace();
				}
			    }
			    return null;
			}

			@Override
			public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
			    // Reference check: if the row was rebound to another item while the bitmap loaded,
			    // the result is dropped so the wrong icon is not drawn.
			    if (textview.getTag(R.id.textview) != vo) {
				return;
			    }
			    if (obj instanceof Bitmap) {
				try {
				    BitmapDrawable dr = new BitmapDrawable((Bitmap) obj);
				    textview.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
				} catch (Exception e) {
				    e.printStackTrace();
				}
			    } else {
				textview.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_icon_foodlist, 0, 0);
			    }
			}
		    });
		    // Loading placeholder shown on the row until runInUi swaps in the fetched bitmap or
		    // the fallback icon.
		    textview.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_loading_image, 0, 0);
		    textview.setText(vo.getModuleName());
		}
	    } else {
		int drawId = vo2.getDrawableId();
		textview.setCompoundDrawablesWithIntrinsicBounds(0, drawId, 0, 0);
	    }
	    textview.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {
		    // Unknown module code: the item's own name and URL go to the web view helper instead
		    // of an activity.
		    if (vo2 == null) {
			WindowsUtil.getInstance().goWebViewActivity(mActivity, vo.getModuleName(), vo.getUrl(), false);
		    } else {
			// The class is rewritten on the shared static entry before each launch. Example: the
			// selected baby's card number is empty, so a toast is shown and BindAttenCardActivity
			// opens; once a card number is set, AttendanceActivity opens.
			if (vo2.getType() == 2) {
			    UsedVo2 baby = Setting.getInstance(mActivity).getUsedChooice2();
			    if (TextUtils.isEmpty(baby.getCardNumber())) {
				ToastUtil.showMessage(mActivity, R.string.home_attenttip);
				vo2.setClazz(BindAttenCardActivity.class);
			    } else {
				vo2.setClazz(AttendanceActivity.class);
			    }
			}

			Intent intent = new Intent(mActivity, vo2.getClazz());
			mActivity.startActivity(intent);
		    }
		}
	    });
	}
	// Either the bound inflated row or a blank View, depending on the branch taken above.
	return convertView;
    }
}
