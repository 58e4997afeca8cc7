/*
 * Renders each ParentingInfoVO as a row with its creation date above a nested ListView of its
 * items. The nested list is driven by a ParentingInformationDeepAdapter, reused when the recycled
 * row already holds one. This adapter registers itself as each inner adapter's click listener and
 * tags the inner ListView with the row's VO, so the click handler can tell which group was tapped.
 * A tap opens a web view at the user's guanggao prefix joined to the tapped item's url.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.ParentingInfoItemVO;
import com.norviria.wlyxh100yjy.vo.ParentingInfoVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

/**
 * 类描述：育儿信息
 */
public class ParentingInformationAdapter extends AppAdapter<ParentingInfoVO> implements AdapterView.OnItemClickListener {
	/**
	 * Read once in the constructor and reused for every click.
	 */
	private UserVO user;

	public ParentingInformationAdapter(Activity activity) {
		super(activity);
		user = Setting.getInstance(activity).getUser();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParentingInfoVO parentingInfoVO = mlist.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_parenting_information_item, null);
		}
		TextView tev_time = ViewHolder.get(convertView, R.id.tv_time);
		tev_time.setText(parentingInfoVO.getCreateDate());

		List<ParentingInfoItemVO> parentingInfoItemVOList = parentingInfoVO.getDatas();
		ListView listview0 = ViewHolder.get(convertView, R.id.listview0);
		ParentingInformationDeepAdapter parentInfoDeepAdatper = null;
		// A recycled row's ListView still holds its old inner adapter, so that adapter is reused
		// and only a fresh row gets a new instance.
		Adapter adapter = listview0.getAdapter();
		if (null == adapter) {
			adapter = new ParentingInformationDeepAdapter(mActivity);
		}
		// If the ListView held some other adapter type, it would be left alone and get no new
		// data.
		if (adapter instanceof ParentingInformationDeepAdapter) {
			parentInfoDeepAdatper = (ParentingInformationDeepAdapter) adapter;
			
			parentInfoDeepAdatper.setData(parentingInfoItemVOList);
			// Called on every bind, even for a reused adapter, so the list redraws with the items
			// just set.
			listview0.setAdapter(parentInfoDeepAdatper);
			parentInfoDeepAdatper.setOnItemClickListener(listview0, this);
		}
		// Must be set on every bind because onItemClick reads parent.getTag() to find the group;
		// the inner adapter passes this ListView as that parent.
		listview0.setTag(parentingInfoVO);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Matching on the class-name suffix restricts handling to clicks forwarded by the inner
		// adapter.
		if(parent.getAdapter().getClass().getName().endsWith("ParentingInformationDeepAdapter")){
			ParentingInfoVO vo=(ParentingInfoVO) parent.getTag();
			List<ParentingInfoItemVO> list=vo.getDatas();
			// A group with a null or empty item list ignores the click.
			if(list==null||list.size()==0){
				return;
			}
			// position indexes the group's inner list, so position 2 opens the third item's url.
			String url = user.getGuanggao() + list.get(position).getUrl();
			WindowsUtil.getInstance().goWebViewActivity(mActivity, "", url, false);
		}
		
	}
}
