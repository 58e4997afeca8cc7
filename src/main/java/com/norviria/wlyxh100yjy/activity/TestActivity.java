/*
 * Shows the selected watch-wearing child on a Baidu map with name, address, step count, battery
 * and fall state, and lets the user locate, listen to, call or talk to the device. Work is
 * dispatched through string flags: runInThread does storage and bitmap loading for a flag, runInUi
 * applies the result for the same flag, and onAccessComplete handles POST replies by the flag set
 * on each request. chooiceChild is the central refresh path, called after selection changes,
 * server replies and updates that alter the chosen UsedVO; it either draws the device marker and
 * labels or, without a usable position, falls back to tracking the phone's own location.
 * onDataUpdate folds incoming update objects (locations, device changes, online state, fall
 * alerts, alarm intervals) into chooiceVo and list, which are shared across all these callbacks.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.pjni.PUtilJni;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.MyDeviceAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.BitmapCompressor;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.PhotoEditor;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.GuideView3;
import com.norviria.wlyxh100yjy.view.MultiDirectionSlidingDrawer;
import com.norviria.wlyxh100yjy.view.SetPwdDialog;
import com.norviria.wlyxh100yjy.view.WarnningDialog;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.MsgPromptVO;
import com.norviria.wlyxh100yjy.vo.PushData;
import com.norviria.wlyxh100yjy.vo.PushLocationVO;
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TestActivity extends BaseActivity implements
		NetAccess.NetAccessListener, UiThread.UIThreadEvent, View.OnClickListener{
	private UserVO uinfo;//用户信息
	private UsedVO chooiceVo;//选择的子对象
	private UsedVo2 chooiceVo2;
	private BaiduMap mBaiduMap;//地图界面引用
	private View mOverlayView;
	private InfoWindow mInfoWindow;
	private LocationClient mLocClient;
	/**
	 * One icon descriptor is reused for every device marker added in chooiceChild; onDestroy
	 * recycles it after the map view is destroyed.
	 */
	private BitmapDescriptor bdsc = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	/**
	 * Written by the chooicechild background step and read by the chooicechild UI step; null there
	 * means the default head image is used.
	 */
	private Bitmap headcache;
	private MapView mMapView;
	private Marker mMarker;//一个marker对象
	private MQuery mq;
	/**
	 * Stamped when a locate request is sent; btn_locate refuses a new one until more than 10000 ms
	 * have passed.
	 */
	private long lastLocationTime;//最后定位时间
	/**
	 * Same role as lastLocationTime, but for listen requests, tracked separately so the two limits
	 * don't interact.
	 */
	private long lastListenTime;//最后监听时间
	private WarnningDialog warnningDialog;
	private MultiDirectionSlidingDrawer mDrawer;
	private MyDeviceAdapter adapter;
	/**
	 * Alarm interval text: its first two characters are sent as the interval, after which it is
	 * reset to "10分钟". A String passed to onDataUpdate overwrites it.
	 */
	private String time="10分钟";
	private ProgressDialog dialog;//正在定位对话框
	private AppStatVO appstat;
	/**
	 * Stamped when a locate request succeeds; the delayed waitgetloc callback compares its
	 * snapshot with this to tell whether it still belongs to the latest request.
	 */
	private long laseGetLocatTime;//上次获取定位的时间
	private MsgPromptVO msgPrompt;//报警提示信息
	/**
	 * Filled by the getname background step and shown as the name in the warning dialog.
	 */
	private String nameFromImei = null;
	private SetPwdDialog pwddialog;
	/**
	 * Device list from the last usedlist reply; it stays null until one arrives, which the update
	 * handlers check before looping.
	 */
	private ArrayList<UsedVO> list;
	/**
	 * Only inflates the layout; view binding and listeners live in the init branches of
	 * runInThread and runInUi.
	 */
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home);
	}
	
	@Override
	public void initView() {
		
	}
	
	@Override
	public void initData() {
		
	}

	/**
	 * Background half of the flag dispatch. Most branches read or write Setting; waitgetloc and
	 * getloc return the current laseGetLocatTime as a snapshot, getname resolves nameFromImei, and
	 * the other flags return null.
	 */
	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		// Finds the map view and registers map listeners, then loads the stored selections and
		// user; chooiceVo2 must be non-null here because the init UI step reads its id.
		if (flag.equals("init")) {
			mMapView = (MapView) mq.id(R.id.bmapView).getView();
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {// 监听地图上方点击事件
						@Override
						public boolean onMyLocationClick() {
							LogUtil.showlog("MyLocationClick!!");
							return false;
						}
					});
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {// 监听MAP地图上Marker点击事件
						@Override
						public boolean onMarkerClick(Marker marker) {// Map点击标记点监听
							LogUtil.showlog("OnMarkerClick!!"+marker.getTitle());
							// Only the marker created in chooiceChild reopens the info window;
							// other markers are just logged.
							if (marker == mMarker) {
								runInUi("chooicechild", null,false,0);
							}
							return false;
						}
					});
			adapter = new MyDeviceAdapter(TestActivity.this);
			mDrawer = (MultiDirectionSlidingDrawer) mq.id(R.id.drawer).getView();
			chooiceVo= Setting.getInstance( TestActivity.this).getUsedChooice();
			LogUtil.showlog("chooiceVo:"+chooiceVo);
			chooiceVo2= Setting.getInstance( TestActivity.this).getUsedChooice2();
			Setting.getInstance(getApplicationContext()).getLogin();
			uinfo = Setting.getInstance( TestActivity.this).getUser();
		}else if(flag.equals("guide")){
			appstat= Setting.getInstance(TestActivity.this).getAppStat();
		}else if(flag.equals("savedata")){
			Setting.getInstance( TestActivity.this).setUsedChooice(chooiceVo);
		}else if(flag.equals("savelist")){
			Setting.getInstance( TestActivity.this).setMydevices(list);
		}else if(flag.equals("waitgetloc")){
			return laseGetLocatTime;
		}else if(flag.equals("chooicechild")){
			// Builds headcache: the default head for no device or id 0, otherwise the network
			// cache, then a network download, then the default drawable, in that order. Any
			// exception leaves headcache null, which the UI step treats as the default head.
			try {
				if (chooiceVo == null || chooiceVo.getId() == 0) {
					headcache=BitmapCompressor.decodeSampledBitmapFromResource(getResources(), R.drawable.header_baby, 500, 500);
				} else {
					String url = uinfo.getTouxiang() + chooiceVo.getTopImg();
					headcache = NetAccess.getCache(url,Bitmap.class);
					if (headcache == null) {
						headcache = PhotoEditor.getNetBitmap(url);
					}
					if(headcache==null){
						headcache= BitmapFactory.decodeResource(getResources(), R.drawable.header_baby);
					}
					// A null online flag counts as offline, so the PUtilJni effect is applied to
					// that head image as well.
					if (chooiceVo.getIsOnline() == null
							|| !chooiceVo.getIsOnline()) {
						PUtilJni.effectUpdate(headcache);
					}
				}
			} catch (Exception e) {
				headcache = null;
			}
		}else if(flag.equals("getloc")){
			return laseGetLocatTime;
		}else if(flag.equals("getname")){
			// Reset first so a stale name never carries over. msgPrompt must already be set, since
			// its IMEI is read in the loop; the first device with a matching IMEI wins.
			nameFromImei = null;
			List<UsedVO> list = Setting.getInstance(TestActivity.this).getMydevices();
			if(list==null){
				return null;
			}
			for (UsedVO usedVO : list) {
				if(msgPrompt.getImei().equals(usedVO.getImei())){//找到了imei对应的名字
					nameFromImei = usedVO.getName();
					break;
				}
			}
			// A null or empty name falls back to the fixed unknown-name text.
			if(TextUtils.isEmpty(nameFromImei)){
				nameFromImei = "未知姓名";
			}
		}else if(flag.equals("upline")){
			
		}
		return null;
	}
	
	/**
	 * UI half of the flag dispatch, applying what runInThread prepared under the same flag name.
	 */
	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		// Wires the buttons and device list, builds the locating dialog and sets up the map, then
		// requests watch info for chooiceVo2; the reply is handled in onAccessComplete under
		// getbybyWatchInfo.
		if (flag.equals("init")) {
			mq.id(R.id.btn_setting).clicked(this);
			mq.id(R.id.btn_setting).longclicked(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					if(LogUtil.isDebug){
						ToastUtil.showMessage(getApplicationContext(), R.string.app_name);
					}
					return true;
				}
			});		
			mq.id(R.id.btn_back).clicked(this);
			mq.id(R.id.btn_mapjian).clicked(this);
			mq.id(R.id.btn_mapjia).clicked(this);
			mq.id(R.id.btn_stand).clicked(this);
			mq.id(R.id.btn_locate).clicked(this);
			mq.id(R.id.btn_listen).clicked(this);
			mq.id(R.id.btn_talk).clicked(this);
			mq.id(R.id.content).adapter(adapter);
			mq.id(R.id.btn_call).clicked(this);
			dialog = new ProgressDialog(this);
			dialog.setMessage("定位中...");
			dialog.setCancelable(true);//允许取消
			mq.id(R.id.content).itemClicked(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long arg3) {
					mDrawer.animateClose();
					// Positions past the end of list act as the add entry and open the binding
					// screen; in-range positions select, persist and redraw that device.
					if(position<list.size()){//点击子对象
						chooiceVo=list.get(position);
						Setting.getInstance(getActivity()).setUsedChooice(chooiceVo);
						chooiceChild(chooiceVo);
						adapter.setChooiceVo(chooiceVo);
					}else{
						WindowsUtil.getInstance().goBindingActivity(getActivity(),"add");
					}
				}
			});
			// initMapView runs chooiceChild, so mMapView and mBaiduMap must already be set by the
			// init background step.
			initMapView();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("babyid",chooiceVo2.getId()+"");
			map=RequestUtil.parse(TestActivity.this, map);
			mq.request().setFlag("getbybyWatchInfo").setParams(map)
			.byPost("http://api.watchservice.example/terminal/main",TestActivity.this);
		} else if (flag.equals("getloc")) {
			// Unboxed long comparison with the current stamp: the timeout toast appears only if no
			// newer locate request has succeeded since the snapshot and the dialog is still
			// showing; a location update that already closed the dialog keeps it silent.
			if (((Long) obj) == laseGetLocatTime) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					ToastUtil.showMessage(this,"获取定位数据超时，请将设备开机后重试！");
				}
			}
		} else if (flag.equals("chooicechild")) {
			// Requires a real device with a positive latitude; otherwise no info window is built.
			if (chooiceVo == null || chooiceVo.getId() == 0
					|| chooiceVo.getBdLat() <= 0) {
				return;
			}
			// The overlay view is inflated once and reused for later selections.
			if (mOverlayView == null) {
				mOverlayView = LayoutInflater.from(this).inflate(R.layout.overlay_map, null);
			}
			MQuery mmq = new MQuery(mOverlayView);
			mmq.id(R.id.name).text(chooiceVo.getName());
			// headcache drives both the header image and the overlay image; when it is null, both
			// fall back to the default head.
			if (headcache == null) {
				mq.id(R.id.img_head).image(R.drawable.header_baby);
				mmq.id(R.id.img).image(R.drawable.header_baby);
			} else {
				mq.id(R.id.img_head).image(headcache);
				mmq.id(R.id.img).image(headcache);
			}
			mmq.id(R.id.img).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtil.showlog("imgview click");
					WindowsUtil.getInstance().goPersonalInformationActivity(getActivity(), chooiceVo);
				}
			});
			mmq.id(R.id.img_point).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtil.showlog("point click");
					mBaiduMap.hideInfoWindow();
				}
			});
			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					LogUtil.showlog("onInfoWindowClick");
					startActivity(new Intent(getActivity(), HistoryRecordActivity.class));
				}
			};
			LatLng ll = new LatLng(chooiceVo.getBdLat(), chooiceVo.getBdLng());
			// The window is raised above the point by the name label's measured height plus 3 dp
			// as converted by DensityUtil.
			int top=DensityUtil.dip2px(getApplicationContext(), 3);
			// Rendering the overlay view to a bitmap can throw; mInfoWindow is then null and
			// nothing is shown.
			try {
				mInfoWindow = new InfoWindow(
				BitmapDescriptorFactory.fromView(mOverlayView), ll, mmq.id(R.id.name).getView().getMeasuredHeight()+top, listener);
			} catch (Exception e) {
				mInfoWindow = null;
			}
			if (mInfoWindow != null) {
				mBaiduMap.showInfoWindow(mInfoWindow);
				// A tap on the empty map hides the window; POI taps are only logged.
				mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
					@Override
					public boolean onMapPoiClick(MapPoi mappoi) {
						LogUtil.showlog("onMapPoiClick");
						return false;
					}
					@Override
					public void onMapClick(LatLng ll) {
						LogUtil.showlog("onMapClick");
						mBaiduMap.hideInfoWindow();// 隐藏弹出窗口
					}
				});
			}
		} else if (flag.equals("guide")) {
			// The five-step guide runs only until it is finished once: finishing sets hasReadUse
			// and saves appstat, so later guide runs skip it. ids and conten are paired by index.
			if (!appstat.isHasReadUse()) {
				LogUtil.showlog("显示介绍页面");
				int ids[] = { R.id.layout_child, R.id.btn_setting,R.id.btn_stand, R.id.btn_listen, R.id.btn_talk };
				String conten[] = {"点击这里下拉可以查看更多的对象，也可以增添加新的对象~", "点击这里进入设置亲情号码、 电子栅栏等","这里可以看到宝贝走的步数哦!", "点击这里可以监听宝贝周边的环境","点击这里可以与宝贝语音对讲!"};
				GuideView3 guideview = new GuideView3(TestActivity.this);
				guideview.showInActivity(TestActivity.this, ids, conten,new GuideView3.GuideEvent() {
					@Override
					public void onGuideFinish(View view) {
						view.setVisibility(View.GONE);
						appstat.setHasReadUse(true);
						Setting.getInstance(getActivity()).setAppStat(appstat);
					}
				});
			}
		}else if(flag.equals("waitgetloc")){
			// Same timeout check as getloc, reached through the delayed callback started on a
			// successful locate reply.
			if (((Long) obj) == laseGetLocatTime) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					ToastUtil.showMessage(this,"获取定位数据超时，请将设备开机后重试！");
				}
			}
		}else if(flag.equals("getname")){
			// Replaces any open warning dialog with a new one for msgPrompt, using the name
			// resolved in the background step.
			if (msgPrompt == null) {
				return;
			}
			if (warnningDialog != null) {
				warnningDialog.dismiss();
			}
			try {
				warnningDialog=new WarnningDialog(this);
				warnningDialog.show(nameFromImei,msgPrompt.getType(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Keeps only the first two characters as the interval, e.g. "10分钟" becomes
						// "10", so time needs at least two characters; the default is then
						// restored for the next dialog.
						time=(String) time.subSequence(0,2);		
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("type", msgPrompt.getType());
						params.put("interval", time);
						time="10分钟";
						params = RequestUtil.parse(getActivity(), params);
						mq.request().setFlag("warnning").showDialog("设置中...", true).setParams(params).byPost("http://api.watchservice.example/app/setWarnning", TestActivity.this);
					}
				},new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (warnningDialog!=null) {
							warnningDialog.dismiss();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 选择子对象  */
	private void chooiceChild(UsedVO revo) {
		LogUtil.showlog("rechooicevo:"+revo);
		if (revo != null) {
			chooiceVo = revo;
		}
		//在里面设置bitmap
		mq.uithread().setFlag("chooicechild").start(TestActivity.this);
		//在里面保存
		mq.uithread().setFlag("savedata").start(TestActivity.this);
		// 检测是否设置密码,并弹出提示窗
		checkAndShowSetPwdDialog(revo);
		// No device, an id of 0, or a latitude of 0 or below all count as no usable position.
		if (revo == null || revo.getId() == 0 || revo.getBdLat() <= 0) {
			// 设备未绑定或者 经纬度为无效数据
			mBaiduMap.hideInfoWindow();
			mBaiduMap.clear();// 先清空
			// The location client is created once and reused; it is stopped before new options are
			// applied and then restarted.
			if (mLocClient == null) {
				mLocClient = new LocationClient(getApplicationContext());
				mLocClient.registerLocationListener(new MyLocationListenner());
			}
			if (mLocClient.isStarted()) {
				mLocClient.stop();
			}
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// 60000 ms means one location fix per minute; coordinates are requested as bd09ll.
			option.setScanSpan(60000);
			mLocClient.setLocOption(option);
			mLocClient.start();
			mq.id(R.id.img_head).image(R.drawable.header_baby);
			mq.id(R.id.tv_name).text("");
			mq.id(R.id.tv_ago).text("");
			mq.id(R.id.tv_addr).text("");
			mq.id(R.id.btn_stand).text("0\n" + getText(R.string.home_stand));
			mq.id(R.id.tv_power).text("0%");//初始化所有显示框
			// The toast is shown only for a real device whose latitude is 0 or below, not for an
			// empty selection.
			if (revo != null && revo.getId() != 0 && revo.getBdLat() <= 0) {
				ToastUtil.showMessage(TestActivity.this,"手表定位失败,无法显示位置!");
			}
		} else {
			if (mBaiduMap != null) {
				try {
					mBaiduMap.clear();// 先清空
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			 // chooiceVo is the same object as revo here, since a non-null revo was assigned to it
			 // above.
			 LatLng ll = new LatLng(chooiceVo.getBdLat(),
			 chooiceVo.getBdLng());
			OverlayOptions ooB = new MarkerOptions().position(ll).icon(bdsc).zIndex(5);
			mMarker = (Marker) mBaiduMap.addOverlay(ooB);
			setMapcenter(revo.getBdLat(), revo.getBdLng());
			mq.id(R.id.tv_name).text(revo.getName());
			// The last locate date is parsed and shown as month-day hour:minute.
			String ago = StringUtil.dateFormat(StringUtil.getDate(revo.getLastLocateDate(), null), "MM-dd HH:mm");
			mq.id(R.id.tv_ago).text(ago);
			String addr = revo.getLastLocateAddress();
			if (TextUtils.isEmpty(addr)) {
				addr = "暂无位置信息";
			}
			mq.id(R.id.tv_addr).text(addr);
			// The step count is formatted by StringUtil.getStands and shown above the step label.
			String stands=StringUtil.getStands(revo.getFoots());
			mq.id(R.id.btn_stand).text(stands+"\n"+getText(R.string.home_stand));
			mq.id(R.id.tv_power).text(revo.getBattery() + "%");
			// The drop button icon follows the fall flag, which a WATCH_OFF_STATIC update can set
			// on list entries.
			if (chooiceVo.getFallState()) {//是否脱落
				mq.id(R.id.btn_drop).background(R.drawable.icon_fall_true);
			} else {
				mq.id(R.id.btn_drop).background(R.drawable.icon_fall_false);
			}
		}
	}
		
	/** 初始化地图界面 */
	private void initMapView() {
		// Index 3 is removed first: removing index 2 first would shift the later child down, and
		// the second call would then remove a different view.
		mMapView.removeViewAt(3);// 移除地图自带的子控件
		mMapView.removeViewAt(2);// 移除地图自带的子控件
		// Starts at zoom level 19; the zoom buttons step it by 1 from there.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置地图为普通模式（BaiduMap.MAP_TYPE_SATELLITE卫星模式）
		mBaiduMap.setMyLocationEnabled(true);
		// Draws the initial selection before the following-mode location layer is configured.
		chooiceChild(chooiceVo);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration( MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
	}
	
	/**
	 * 弹出对话框要求 设置密码 的
	 * 
	 * @param child
	 */
	private void checkAndShowSetPwdDialog(UsedVO child) {
		if (child != null && TextUtils.isEmpty(chooiceVo.getBindcode())
				&& !TextUtils.isEmpty(child.getName())) {
			if (pwddialog != null) {
				pwddialog.dismiss();
			}
			pwddialog = new SetPwdDialog(TestActivity.this);
			String tip = getString(R.string.tip_setpwd,new String[] { child.getName() });
			pwddialog.show(tip, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String pwd = pwddialog.getPwd();
					// The code must be exactly 6 characters; it is stored on chooiceVo before the
					// bindCode request, and a successful reply triggers a list refresh under
					// list_since.
					if(pwd.length()!=6){
						ToastUtil.showMessage(getActivity(), "请输入正确的6位数密码!");
					}else{
						chooiceVo.setBindcode(pwd);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("imei", chooiceVo.getImei());
						params.put("bindcode", pwd);
						params=RequestUtil.parse(getActivity(), params);
						mq.request().setParams(params).setFlag("bindcode").byPost("http://api.watchservice.example/app/bindCode", TestActivity.this);
					}
				}
			},new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pwddialog!=null) {
						pwddialog.dismiss();
					}
				}
			});
		}
	}

	/** 设置地图中心点 */
	private void setMapcenter(double lat, double log) {
		LatLng latlng = new LatLng(lat,log);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * mMapView is set only in the init background step, so the null check covers pauses before
	 * that step and after onDestroy.
	 */
	@Override
    protected void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        if(mMapView!=null)
        	mMapView.onPause();
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
    	if(mMapView!=null)
    		mMapView.onResume();
    	JPushInterface.onResume(this);
    	if (chooiceVo != null && chooiceVo.getId() != 0) {
		}
        super.onResume();
    }

    /**
     * Stops location updates and the location layer before destroying the map; nulling mMapView
     * makes later lifecycle calls skip it. The shared marker icon is recycled last.
     */
    @Override
    protected void onDestroy() {
    	if(mLocClient!=null)
    		mLocClient.stop();
    	if(mBaiduMap!=null)
    		mBaiduMap.setMyLocationEnabled(false);
    	// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
    	if(mMapView!=null){
    		mMapView.onDestroy();
    		mMapView=null;
    	}
    	bdsc.recycle();
        super.onDestroy();
    }
    
	/**
	 * Handles request replies by the flag set on each request; for every named flag,
	 * ResultUtil.checkResult decides whether the success path runs.
	 */
	@Override
	public void onAccessComplete(boolean isok, String data, VolleyError err, String flag) {
		// Replaces list, saves it in the background and picks a selection. An empty list yields a
		// blank UsedVO. With no current id, the first entry is used unless one matches
		// chooiceVo2's id by baby id; otherwise the entry matching chooiceVo2 is used, or the
		// first entry if none matches. Example: babyIds [4,7] with chooiceVo2 id 7 selects the
		// second entry.
		if (flag.equals("list")) {// 更新小孩列表
			if (ResultUtil.getInstance().checkResult(data, TestActivity.this)) {
				list = (ArrayList<UsedVO>) JSONObject.parseArray(JSONObject.parseObject(data).getString("data"),UsedVO.class);
				mq.uithread().setFlag("savelist").setObject(list).start(this);
				LogUtil.showlog("list:" + list);
				if (list == null || list.size() == 0) {
					LogUtil.showlog("chooice:new");
					chooiceVo = new UsedVO();
					chooiceChild(chooiceVo);
				} else {
					if (chooiceVo.getId() == 0 && list.size() > 0) {
						chooiceVo = list.get(0);
						for (UsedVO revo : list) {
							if (revo.getBabyId() == chooiceVo2.getId()) {
								chooiceVo = revo;
								break;
							}
						}
						LogUtil.showlog("自动选择孩子:" + chooiceVo2);
						chooiceChild(chooiceVo);
					} else {
						boolean isVoInList = false;
						LogUtil.showlog("chooice:old:"+JSONObject.toJSONString(chooiceVo2));
						for (UsedVO revo : list) {
							if (chooiceVo2.getId() == revo.getBabyId()) {
								chooiceVo = revo;
								isVoInList = true;
								LogUtil.showlog("chooice:find:"+ JSONObject.toJSONString(chooiceVo));
								break;
							}
						}
						if (!isVoInList) {// 说明已经删除了这个对象
							chooiceVo = list.get(0);
						}
						chooiceChild(chooiceVo);
					}
				}
				adapter.setData(list, chooiceVo);
			}
		}else if(flag.equals("getbybyWatchInfo")){
			// A null data object means there is no watch, which sends the user to add one.
			if (ResultUtil.getInstance().checkResult(data, TestActivity.this)) {// 获取主页信息成功
				chooiceVo = JSONObject.parseObject(JSONObject.parseObject(data).getString("data"), UsedVO.class);
				if (chooiceVo==null) {//引导用户增加手表
					bindWatch();
				}else{
					chooiceChild(chooiceVo);
				}
			}else{//获取失败
				// A failure with a non-empty body also leads to the add-watch prompt; an empty
				// body does nothing.
				if (!TextUtils.isEmpty(data)) {
					bindWatch();
				}
			}
		}else if(flag.equals("locate")){
			if (ResultUtil.getInstance().checkResult(data, TestActivity.this)) {
				// The success stamp starts a waitgetloc callback delayed by 30 * 1000 = 30000 ms;
				// a location update arriving within that window closes the dialog first.
				laseGetLocatTime=System.currentTimeMillis();
				LogUtil.showlog(new Date().toLocaleString());
				mq.uithread().setFlag("waitgetloc").setCallBackDelay(30*1000L).start(this);
			}else{
				dialog.dismiss();//请求失败，关闭对话框
			}
		}else if (flag.equals("listen")) {// 监听返回
			if (ResultUtil.getInstance().checkResult(data, TestActivity.this)) {
				ToastUtil.showMessage(TestActivity.this, "监听成功,请等候电话!");
			}
		} else if (flag.equals("warnning")) {// 设置报警返回
			if (ResultUtil.getInstance().checkResult(data, TestActivity.this)) {
				ToastUtil.showMessage(TestActivity.this, "设置成功!");
				warnningDialog.dismiss();
			}
		} else if (flag.equals("bindcode")) {// 设置码
			if (ResultUtil.getInstance().checkResult(data, TestActivity.this)) {
				ToastUtil.showMessage(TestActivity.this, "设置成功!");
				if (pwddialog != null) {
					pwddialog.dismiss();
				}
				// The empty parameter map still passes through RequestUtil.parse before the list
				// refresh is sent.
				HashMap<String, String> map = new HashMap<String, String>();
				map = RequestUtil.parse(TestActivity.this, map);
				// 刷新列表
				mq.request().setFlag("list_since").setParams(map).byPost("http://api.watchservice.example/app/usedlist",TestActivity.this);
			}
		} else if (flag.equals("list_since")) {// 刷新列表返回
			// Unlike the list branch, this reply only replaces and saves list; the current
			// selection is left unchanged.
			if (ResultUtil.getInstance().checkResult(data, TestActivity.this,Boolean.valueOf(false))) {
				list = (ArrayList<UsedVO>) JSONObject.parseArray(JSONObject.parseObject(data).getString("data"),UsedVO.class);
				mq.uithread().setFlag("savelist").setObject(list).start(this);
			}
		} else {
			LogUtil.showlog("无效flag:" + flag);
		}
	}

	/** 引导用户添加手表 */
	private void bindWatch() {
		DialogUtil.showOKDialog(getActivity(), "提示", "请先给孩子添加手表信息", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				startActivity(new Intent(getActivity(), AddWatchActivity.class));
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_setting:
			WindowsUtil.getInstance().goSettingActivity(this);
			break;
		case R.id.btn_back: // 退出
			finish();
			break;
		case R.id.layout_child:
			mDrawer.animateOpen();
			break;
		case R.id.btn_mapjia: // 放大地图
			// Example: zoom 19 becomes 20; no bound is applied here.
			float zoom = mBaiduMap.getMapStatus().zoom + 1;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
			break;
		case R.id.btn_mapjian:// 缩小地图
			zoom = mBaiduMap.getMapStatus().zoom - 1;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
			break;
		case R.id.btn_call:
			// ACTION_CALL dials the device's mobile number directly, and only once a device with a
			// non-zero id is chosen.
			if (chooiceVo == null || chooiceVo.getId() == 0) {
				ToastUtil.showMessage(TestActivity.this, "请您选择孩子再拨打！");
			} else {
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + chooiceVo.getMobile())));
			}
			break;
		case R.id.btn_locate:// 定位设备
			if (chooiceVo == null || chooiceVo.getId() == 0) {
				ToastUtil.showMessage(TestActivity.this, "请选择设备!");
				return;
			}
			// Rate limit: within 10000 ms of the last request, the remaining seconds are shown
			// instead. Example: 4300 ms elapsed gives 4300/1000 = 4, so 10 - 4 = 6 seconds;
			// exactly 10000 ms still counts as too soon and shows 0.
			if (System.currentTimeMillis() - lastLocationTime <= 1000 * 10) {
				int stime = 10 - (int) ((System.currentTimeMillis() - lastLocationTime)/1000);
				ToastUtil.showMessage(TestActivity.this, "请勿频繁操作,请过"+ stime + "秒后在操作!");
				return;
			}
			// The time is stamped before the request is sent, so a failed request still blocks
			// retries for 10 seconds.
			lastLocationTime = System.currentTimeMillis();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("set_imei", chooiceVo.getImei());
			params = RequestUtil.parse(TestActivity.this, params);
			// This activity's own ProgressDialog is shown and the request's dialog is turned off;
			// a failed reply, a location update or the timeout check closes it.
			dialog.show();
			mq.request().showDialog(false).setFlag("locate").setParams(params).byPost("http://api.watchservice.example/app/setLocate", TestActivity.this);
			break;
		case R.id.btn_listen:// 监听设备
			if (chooiceVo == null || chooiceVo.getId() == 0) {
				ToastUtil.showMessage(TestActivity.this, "请选择设备!");
				return;
			}
			// Same 10-second rate limit as locate, tracked separately in lastListenTime.
			if (System.currentTimeMillis() - lastListenTime <= 1000 * 10) {
				int stime = 10 - (int) ((System.currentTimeMillis() - lastListenTime)/ 1000);
				ToastUtil.showMessage(this, "请勿频繁操作,请过" + stime
						+ "秒后在操作!");
				return;
			}
			lastListenTime = System.currentTimeMillis();
			HashMap<String, String> params2 = new HashMap<String, String>();
			params2.put("set_imei", chooiceVo.getImei());
			params2 = RequestUtil.parse(TestActivity.this, params2);
			mq.request().setFlag("listen").showDialog("正在发起监听请求...",false)
					.setParams(params2)
					.byPost("http://api.watchservice.example/app/setMonitoring", TestActivity.this);
			break;
		case R.id.btn_talk:// 与宝贝对话
			if (chooiceVo == null || chooiceVo.getId() == 0) {
				ToastUtil.showMessage(TestActivity.this, "请选择设备!");
				return;
			}
			WindowsUtil.getInstance().goTalkActivity(TestActivity.this,chooiceVo);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onDataUpdate(Object data) {
		LogUtil.showlog("data:" + data.toString());
		LogUtil.showlog(new Date().toLocaleString());
		if (data instanceof PushLocationVO) {
			LogUtil.showlog("定位信息下来了");
			// Any location update closes the locating dialog, whichever device it is for.
			if (dialog != null) {
				LogUtil.showlog("定位信息下来了&*");
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if (chooiceVo == null) {
				LogUtil.showlog("view destory!");
				return false;
			} else {
				// The location fields are copied onto the current chooiceVo, and chooiceChild then
				// redraws the marker and labels.
				PushLocationVO vo = (PushLocationVO) data;
				chooiceVo.setBdLat(vo.getBd_lat());
				chooiceVo.setBdLng(vo.getBd_lng());
				chooiceVo.setLastLocateAddress(vo.getAddress());
				chooiceVo.setLastLocateDate(vo.getLocate_date());
				chooiceVo.setLocateType(vo.getLocate_type());
			}
			LogUtil.showlog("定位信息下来了5");
			chooiceChild(chooiceVo);
			return false;
		} else if (data instanceof UsedVO) {
			boolean isDel=false;
			UsedVO removeVo=null;
			UsedVO uvo = (UsedVO) data;
			// Without a list there is nothing to match, so the update goes straight to
			// BaseActivity.
			if (list==null) {
				return super.onDataUpdate(data);
			}
			// The loop does not break, so the last entry with the same IMEI is the one removed; a
			// match also clears the selection to a blank UsedVO.
			for (UsedVO revo : list) {
				if (revo.getImei().equals(uvo.getImei())) {
					isDel=true;
					removeVo=revo;
				}
			}
			if (isDel) {
				chooiceVo=new UsedVO();
				chooiceChild(chooiceVo);
				mBaiduMap.hideInfoWindow();
				list.remove(removeVo);
				adapter.notifyDataSetChanged();
			}
			// Whether or not a match was found, the list is requested again and the reply is
			// handled under list.
			HashMap<String, String> map = new HashMap<String, String>();
			map = RequestUtil.parse(TestActivity.this, map);
			mq.request().setFlag("list").setParams(map).byPost("http://api.watchservice.example/app/usedlist", TestActivity.this);
			return super.onDataUpdate(data);
		} else if (data instanceof PushData) {
			PushData vo=(PushData)data;
			if ("DEVICE_OFF_LINE".equals(vo.getPushtype())) {//手表离线
				if (list!=null) {
					for (UsedVO svo : list) {
						if (svo.getImei().equals(vo.getImei())) {
							LogUtil.showlog("找到宝贝："+svo.getName());
							// Only an actual change of state triggers a redraw; a null online flag
							// counts as offline, so an offline update leaves such a device
							// untouched.
							if (Boolean.TRUE.equals(svo.getIsOnline())) {
								LogUtil.showlog("更新状态："+svo.getName());
								svo.setIsOnline(false);
								// chooiceChild reruns with the current selection, so its head
								// image is rebuilt for the new online state.
								chooiceChild(chooiceVo);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
				return true;
			}else if("DEVICE_ON_LINE".equals(vo.getPushtype())){
				if (list!=null) {
					for (UsedVO svo : list) {
						if (svo.getImei().equals(vo.getImei())) {
							LogUtil.showlog("找到宝贝："+svo.getName());
							// A null or false online flag becomes true here, followed by the same
							// redraw.
							if (!Boolean.TRUE.equals(svo.getIsOnline())) {
								LogUtil.showlog("更新状态："+svo.getName());
								svo.setIsOnline(true);
								chooiceChild(chooiceVo);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
				return true;
			}else if("WATCH_OFF_STATIC".equals(vo.getPushtype())){//手表脱落
				 
				LogUtil.showlog("手表脱落");
				if (list!=null) {
					// Marks every entry with this IMEI as fallen, and switches the drop icon only
					// when the selected device matches.
					for (UsedVO uvo : list) {
						if (uvo.getImei().equals(vo.getImei())) {
							LogUtil.showlog("宝贝:"+uvo.getName());
							uvo.setFallState(true);
							if (vo.getImei().equals(chooiceVo.getImei())) {//切换状态
								LogUtil.showlog("更换状态:");
								mq.id(R.id.btn_drop).background(R.drawable.icon_fall_true);
							}
						}
					}
				}
				return true;
			}
		}
		else if (data instanceof String) {
			// A String update becomes the alarm interval text used by the warning dialog.
			time=(String)data;
			return true;
		}
		return super.onDataUpdate(data);
	}

	/** 监听地图位置更新 */
	public class MyLocationListenner implements BDLocationListener {
		public MyLocationListenner() {
			LogUtil.showlog("@@@@@");
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Phone location fixes only move the map while no device with a non-zero latitude is
			// selected; otherwise the device marker keeps the view.
			if (chooiceVo == null || chooiceVo.getId() == 0|| chooiceVo.getBdLat() == 0) {
				// 定位图层初始化
				mBaiduMap.setMyLocationEnabled(true);
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
				// 设置定位数据
				setMapcenter(location.getLatitude(), location.getLongitude());
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * An open drawer is closed first; back only finishes the activity when the drawer is closed or
	 * missing.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawer != null) {
			if (mDrawer.isOpened()) {
				mDrawer.animateClose();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
}
