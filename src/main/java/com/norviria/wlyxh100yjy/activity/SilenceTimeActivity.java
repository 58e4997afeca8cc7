/*
 * Edits up to four silence periods for the device chosen in Setting. initData requests the stored
 * periods under tag "getmute". The reply turns each non-empty "HHmmHHmm" interval into a list row,
 * then the adapter is created and bound to that list. The add and clean buttons change the list
 * and refresh the adapter, so they expect the adapter to exist already. Save rebuilds a MuteVO
 * from the list rows by position and posts the four intervals with their on/off flags under tag
 * "setmute".
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.SilenceTimeAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.MuteVO;
import com.norviria.wlyxh100yjy.vo.SilenceTimeVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SilenceTimeActivity extends BaseActivity implements View.OnClickListener,NetAccess.NetAccessListener {
	private MQuery mq;
	private SilenceTimeAdapter adapter;
	int index;
	/**
	 * Shared with the adapter through setData, so list changes show after notifyDataSetChanged.
	 */
	private List<SilenceTimeVO> list;
	/**
	 * Holds the four server slots; it is replaced on load, on clean and on every save.
	 */
	private MuteVO vo;
	private boolean periodIsvalid = false;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_silence_time);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		list = new ArrayList<SilenceTimeVO>();
		//获取禁呼时间段列表
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("get_imei", Setting.getInstance(this).getUsedChooice().getImei());
		params = RequestUtil.parse(this, params);
		mq.request().setFlag("getmute").showDialog(false).setParams(params).byPost("http://api.example/app/getMute", this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.add).clicked(this);
		mq.id(R.id.clean).clicked(this);
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.title_text).text(R.string.title_setting_period);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The cap of 4 matches the four interval slots in MuteVO. A new row starts switched on
			// with no times set.
			case R.id.add://增加禁呼时间点，最多4个
				if(list == null)
				{
					ToastUtil.showMessage(this, "没有数据");
					return;
				}
				if(list.size() != 4)
				{
					SilenceTimeVO v1 = new SilenceTimeVO();
					v1.setOn(true);
					list.add(v1);
				}
				else
				{
					break;
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.clean://清空数据
				list.clear();
				// After clean, saving an empty list sends whatever a fresh MuteVO holds for all
				// four slots.
				vo = new MuteVO();
				list.clear();
				periodIsvalid = true;
				adapter.notifyDataSetChanged();
				break;
			case R.id.title_text:
				this.finish();
				break;
			case R.id.btn_titlemenu://把列表中的时间段提交到平台
				// A fresh vo per save means slots beyond the list size keep MuteVO defaults rather
				// than earlier values.
				vo = new MuteVO();
				int i = 0;
				for(i = 0; i < list.size(); i++)
				{
					LogUtil.showlog("list size for:"+i);
					SilenceTimeVO stvo = list.get(i);
					// List position i fills slot i+1.
					periodIsvalid = isValid(stvo,i);
				}

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("set_imei", Setting.getInstance(this).getUsedChooice().getImei());
				params.put("interval1", vo.getInterval1());
				params.put("interval2",  vo.getInterval2());
				params.put("interval3",  vo.getInterval3());
				params.put("interval4", vo.getInterval4());
				// Open flags are sent as the strings "true" or "false".
				params.put("open1", getIsOpen(vo.isOpenInterval1()));
				params.put("open2", getIsOpen(vo.isOpenInterval2()));
				params.put("open3", getIsOpen(vo.isOpenInterval3()));
				params.put("open4", getIsOpen(vo.isOpenInterval4()));
				params = RequestUtil.parse(this, params);
				mq.request().setFlag("setmute").showDialog(false).setParams(params).byPost("http://api.example/app/setMute", this);
			break;
		}
	}

	/**
	 * Parses an "HH:mm" time and returns null when parsing fails.
	 */
	private Date StrToDate(String str)
	{
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	// 把"H:m"形式的起止时间转成"HHmmHHmm"写入vo的第i个时间段
	private boolean isValid(SilenceTimeVO stvo,int i)
	{
		// Example: start "8:5" and end "12:30" give "0805" and "1230", stored as "08051230". If
		// reading a time throws (for example on a row added without times), the slot is left as it
		// is, and true is still returned.
		try{
			String stime = "";
			String etime = "";
			String s[] = stvo.getStime().split(":");
			for(String x:s)
			{
				// Only one-character parts are padded; longer parts are copied as they are, with
				// no range check.
				if(x.length() == 1)
				{
					x = "0"+x;
				}
				stime += x;
			}
			s =  stvo.getEtime().split(":");
			for(String x:s)
			{
				if(x.length() == 1)
				{
					x = "0"+x;
				}
				etime += x;
			}

			// Indexes above 3 fill no slot.
			if(i == 0)
			{
				vo.setInterval1(stime+etime);
				vo.setOpenInterval1(stvo.isOn());
				LogUtil.showlog("isValid"+i);
			}
			else if(i == 1)
			{
				vo.setInterval2(stime+etime);
				vo.setOpenInterval2(stvo.isOn());
				LogUtil.showlog("isValid"+i);
			}
			else if(i == 2)
			{
				vo.setInterval3(stime+etime);
				vo.setOpenInterval3(stvo.isOn());
				LogUtil.showlog("isValid"+i);
			}
			else if(i == 3)
			{
				vo.setInterval4(stime+etime);
				vo.setOpenInterval4(stvo.isOn());
				LogUtil.showlog("isValid"+i);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The inverse of isValid: "08051230" becomes start "08:05" and end "12:30". Input shorter than
	 * 8 characters throws in substring and is caught, so no row is added. Rows are appended in
	 * call order.
	 */
	private void MuteVo2SilenceTimeVO(String interval,boolean open)
	{
		try{
			SilenceTimeVO v = new SilenceTimeVO();
			String shour = interval.substring(0,2);
			String sminuter = interval.substring(2,4);
			v.setStime(shour+":" + sminuter);
			String ehour = interval.substring(4,6);
			String eminuter = interval.substring(6,8);
			v.setEtime(ehour+":"+eminuter);
			v.setOn(open);
			list.add(v);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private String getIsOpen(boolean b)
	{
		if(b)
		{
			return "true";
		}
		else
		{
			return "false";
		}
	}


	@Override
	public void onAccessComplete(boolean result, String reponseBody, VolleyError error, String tag)
	{
		if(tag.equals("getmute"))
		{
			if(ResultUtil.getInstance().checkResult(reponseBody, this))
			{
				vo = JSONObject.parseObject(JSONObject.parseObject(reponseBody).getString("data"), MuteVO.class);
				// Empty slots are skipped, so rows are packed. If only interval3 is set, it
				// becomes row 0, and on save it is sent as interval1.
				if(!TextUtils.isEmpty(vo.getInterval1()))
				{
					MuteVo2SilenceTimeVO(vo.getInterval1(),vo.isOpenInterval1());
				}
				if((!TextUtils.isEmpty(vo.getInterval2())))
				{
					MuteVo2SilenceTimeVO(vo.getInterval2(),vo.isOpenInterval2());
				}
				if(!TextUtils.isEmpty(vo.getInterval3()))
				{
					MuteVo2SilenceTimeVO(vo.getInterval3(),vo.isOpenInterval3());
				}
				if(!TextUtils.isEmpty(vo.getInterval4()))
				{
					MuteVo2SilenceTimeVO(vo.getInterval4(),vo.isOpenInterval4());
				}
				LogUtil.showlog("getmuteis true");
			}
			else
			{
				// On a failed load the list stays empty and vo starts fresh.
				vo = new MuteVO();
				LogUtil.showlog("getmuteis false");
			}

			// The adapter is built on both paths, so the list view is bound even after a failed
			// load.
			adapter = new SilenceTimeAdapter(this);
			mq.id(R.id.listview).adapter(adapter);
			adapter.setData(list);
		}
		else if(tag.equals("setmute"))
		{
			// A save reply is only passed to checkResult; the list is not reloaded.
			ResultUtil.getInstance().checkResult(reponseBody, this);
		}
	}

}
