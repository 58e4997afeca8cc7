/*
 * Shows and edits a circular geofence for the device picked in Setting on a Baidu map. On start it
 * fetches the saved fence. A saved fence is drawn and its radius button highlighted. With none
 * saved, it takes one location fix to centre the map. The setting button arms map taps so the user
 * can pick a centre. The four radius buttons redraw the circle and post it with setRailings, and
 * the on/off button toggles and posts the open flag. setvo holds the coordinates, radius and open
 * flag drawn by reSetGeoFence and later sent, so it must exist before any redraw.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.GuideView3;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.GetGeoFenceVO;
import com.norviria.wlyxh100yjy.vo.SetGeoFenceVO;

import java.util.HashMap;

public class GeofenceActivity extends BaseActivity implements View.OnClickListener,
												 BaiduMap.OnMapClickListener,NetAccess.NetAccessListener,UiThread.UIThreadEvent{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Set true by each location fix so the next setMapcenter stops and unregisters the location
	 * client; this makes only one fix count.
	 */
	private boolean isFirstLocation;
	/**
	 * Pending fence sent to setRailings, with latitude, longitude and radius stored as strings by
	 * reSetGeoFence.
	 */
	private SetGeoFenceVO setvo;
	/**
	 * Last fence from getRailings; it is replaced by an empty object when the result check fails.
	 */
	private GetGeoFenceVO getvo;
	private MQuery mq;
	/**
	 * True once a circle is on the map; the radius and on/off buttons only act while it is set.
	 */
	private boolean mapHasGeofence;
	private LatLng llCircle;
	/**
	 * View id of the highlighted radius button, so the next pick can turn it back to the plain
	 * background.
	 */
	private int chooiceImgId;
	private LocationClient mLocClient;
	/**
	 * Filled in runInThread for the guide flag and read in runInUi to decide whether to show the
	 * guide.
	 */
	private AppStatVO appstat;

	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_geofence);
	}
	
	@Override
	public void initData() {
		mq=new MQuery(this);
		mLocClient = new LocationClient(this);

		// The IMEI comes from the device picked in Setting; RequestUtil.parse returns the map that
		// is actually posted.
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("get_imei", Setting.getInstance(this).getUsedChooice().getImei());
		params=RequestUtil.parse(this, params);
		mq.request().setFlag("getRailings").showDialog(false).setParams(params)
				.byPost("http://api.example/app/getRailings", this);
	}

	@Override
	public void initView() {
		mMapView=(MapView)findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Sets overlook to 0 so the map animates to a flat, top-down view over 1000 ms.
		MapStatus ms= new MapStatus.Builder().overlook(0).build();
		MapStatusUpdate u=MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u,1000);
		mq.id(R.id.btn_setting).clicked(this);
		mq.id(R.id.btn_open).clicked(this);
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.img_chooice_1).clicked(this);
		mq.id(R.id.img_chooice_2).clicked(this);
		mq.id(R.id.img_chooice_3).clicked(this);
		mq.id(R.id.img_chooice_4).clicked(this);
		mq.id(R.id.title_text).text(R.string.title_geofence);
		initMapView();
		// Starts the guide task after 1000 ms, which loads appstat in the background and then
		// shows the guide in runInUi.
		mq.uithread().setRunDelay(1000).setFlag("guide").start(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
			case R.id.img_chooice_1:
			case R.id.img_chooice_2:
			case R.id.img_chooice_3:
			case R.id.img_chooice_4:
				// All four radius buttons share this branch; without a drawn circle there is no
				// centre in llCircle to resize.
				if(mapHasGeofence){
					mq.id(chooiceImgId).image(R.drawable.bg_locsetting_arc);
					mq.id(id).image(R.drawable.bg_locsetting_green);
					chooiceImgId=id;
					// Buttons map to radii in order: 1 to 500, 2 to 1000, 3 to 1500, 4 to 2000;
					// reSetGeoFence writes the radius into setvo.
					if(id==R.id.img_chooice_1){
						reSetGeoFence(llCircle, 500);
					}else if(id==R.id.img_chooice_2){
						reSetGeoFence(llCircle, 1000);
					}else if(id==R.id.img_chooice_3){
						reSetGeoFence(llCircle, 1500);
					}else if(id==R.id.img_chooice_4){
						reSetGeoFence(llCircle, 2000);
					}
					// Posts the full fence, not only the radius, because setRailings receives the
					// open flag, radius and centre together.
					if(setvo!=null){
						HashMap<String, String> params=new HashMap<String, String>();
						params.put("set_imei", Setting.getInstance(this).getUsedChooice().getImei());
						params.put("is_open", getIsOpen(setvo.isIs_open()));
						params.put("radius",setvo.getRadius());
						params.put("lat", setvo.getLat());
						params.put("lng", setvo.getLng());
						params=RequestUtil.parse(this, params);
						mq.request().setFlag("setRailings").showDialog(false).setParams(params)
								.byPost("http://api.example/app/setRailings", this);
					}else{
						ToastUtil.showMessage(this, "请先设置栅栏");
					}
				}else{
					ToastUtil.showMessage(this, "亲，请先设置电子栅栏！");
				}
				break;
			case R.id.btn_setting:
				// Starts a new fence that is open by default, so the on/off button is shown on to
				// match.
				setvo=new SetGeoFenceVO();
				setvo.setIs_open(true);
				mq.id(R.id.btn_open).background(R.drawable.icon_on);
				ToastUtil.showMessage(this, "请点击要设定的位置");
				// Clearing the map and the flag blocks the radius and on/off buttons until the
				// user taps a new centre.
				mapHasGeofence=false;
				// Map taps reach onMapClick only from here on, so setvo always exists before a tap
				// redraws the fence.
				mBaiduMap.setOnMapClickListener(this);
				mBaiduMap.clear();
				break;
			case R.id.btn_open:
				if(mapHasGeofence){
					if(setvo!=null){
						// Flips the open flag and its icon, then posts the whole fence with the
						// new flag.
						if(setvo.isIs_open()){
							setvo.setIs_open(false);
							mq.id(R.id.btn_open).background(R.drawable.icon_off);
						}else{
							setvo.setIs_open(true);
							mq.id(R.id.btn_open).background(R.drawable.icon_on);
						}
						HashMap<String, String> params=new HashMap<String, String>();
						params.put("set_imei", Setting.getInstance(this).getUsedChooice().getImei());
						params.put("is_open", getIsOpen(setvo.isIs_open()));
						params.put("radius",setvo.getRadius());
						params.put("lat", setvo.getLat());
						params.put("lng", setvo.getLng());
						params=RequestUtil.parse(this, params);
						mq.request().setFlag("setRailings").showDialog(false).setParams(params)
								.byPost("http://api.example/app/setRailings", this);
					}else{
						ToastUtil.showMessage(this, "请先设置栅栏");
					}
				}else{
					ToastUtil.showMessage(this, "亲，请先设置电子栅栏！");
				}
				break;
			case R.id.title_text:
				finish();
				break;
		}
	}
	/**
	 * Turns the flag into the literal text "true" or "false" for the request parameters.
	 */
	private String getIsOpen(boolean b) {
		return b?"true":"false";
	}

	@Override
	public void onMapClick(LatLng latLng) {
		llCircle=latLng;
		// A new centre always starts at the smallest radius, 500, with button 1 highlighted;
		// nothing is posted until a radius or on/off button is pressed.
		reSetGeoFence(latLng,500);
		mq.id(R.id.img_chooice_1).image(R.drawable.bg_locsetting_green);
		mq.id(R.id.img_chooice_2).image(R.drawable.bg_locsetting_arc);
		mq.id(R.id.img_chooice_3).image(R.drawable.bg_locsetting_arc);
		mq.id(R.id.img_chooice_4).image(R.drawable.bg_locsetting_arc);
		chooiceImgId=R.id.img_chooice_1;
		LogUtil.showlog("onMapClick"+latLng.toString());
	}
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}
	private void initMapView(){
		// Removes the child at index 1 three times; each removal shifts the later children down,
		// so three views after the first are removed.
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(1);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14f)); //设置地图缩放级别
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); //设置坐标类型
		// Asks for a fix every 60000 ms, though setMapcenter stops the client after the first one.
		option.setScanSpan(60000);
		mLocClient.setLocOption(option);
		// FOLLOWING mode keeps the map on the user's own location marker.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, null));

	}
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			LogUtil.showlog("我的位置：" + "lat:"+location.getLatitude()+",lon:"+location.getLongitude()+",addr:"+location.getAddrStr());
			// Flags this as the first fix so setMapcenter stops updates before it moves the map.
			isFirstLocation=true;
			setMapcenter(new LatLng(location.getLatitude(),location.getLongitude()));
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	private void setMapcenter(LatLng latlng){
		// Only a location fix sets the flag; calls from reSetGeoFence just move the map.
		if(isFirstLocation){
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
			isFirstLocation=false;
		}
		MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(latlng);
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * 设置栅栏范围
	 * 
	 * @param ll
	 *            中心位置
	 * @param radius
	 *            半径
	 * **/
	private void reSetGeoFence(LatLng ll, int radius) {
		// Clearing first keeps only one dot and one circle on the map at a time.
		mBaiduMap.clear();
		llCircle = ll;
		// These strings are what the radius buttons and on/off button later post as lat, lng and
		// radius.
		setvo.setLat(String.valueOf(ll.latitude));
		setvo.setLng(String.valueOf(ll.longitude));
		setvo.setRadius(String.valueOf(radius));

		// 添加一个点

		OverlayOptions ooDot = new DotOptions().center(llCircle).radius(6).color(0xFF0000FF);
		mBaiduMap.addOverlay(ooDot);

		// Draws a translucent yellow circle with a dark 5-pixel outline, sized by the radius
		// argument.
		OverlayOptions ooCircle = new CircleOptions().fillColor(0xAAFFFF00)
				.center(llCircle).stroke(new Stroke(5, 0xAA000000))
				.radius(radius);
		mBaiduMap.addOverlay(ooCircle);
		mapHasGeofence = true;
		// Also centres the map on the fence, so a fence loaded from the server is brought into
		// view.
		setMapcenter(llCircle);
	}
	@Override
	protected void onDestroy() {
		// After mMapView is nulled, the location listener ignores any fix that still arrives.
		if(mLocClient != null)
			mLocClient.stop();
		if(mBaiduMap !=null)
			mBaiduMap.setMyLocationEnabled(false);
		if(mMapView !=null){
			mMapView.onDestroy();
			mMapView=null;
		}
		super.onDestroy();
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		// The flag set on each request picks how to handle the reply.
		if(flag.equals("getRailings")){
			if(ResultUtil.getInstance().checkResult(object, this)){
				try{
					getvo=JSONObject.parseObject(JSONObject.parseObject(object).getString("data"),GetGeoFenceVO.class);
					LogUtil.showlog("getvo------" + JSONObject.toJSONString(getvo));
					int radius=0;
					double lat=0;
					double lng=0;
					// A radius given as the text "null" means no fence is saved, so lat, lng and
					// radius stay 0.
					if(!("null").equals(getvo.getRadius())){
						double temRadius=Double.parseDouble(getvo.getRadius());
						lat=Double.parseDouble(getvo.getRailingsLat());
						lng=Double.parseDouble(getvo.getRailingsLng());
						// The radius is parsed as a double and truncated, for example "1000.0"
						// becomes 1000 and selects button 2.
						radius=(int) temRadius;
					}
					LatLng ll=new LatLng(lat, lng);
					// A radius of 0 means no fence, so the location client is started to centre
					// the map on the user instead.
					if(radius!=0){
						setvo=new SetGeoFenceVO();
						setvo.setIs_open(getvo.isOpenRailings());
						LogUtil.showlog("isOpenRailings-----------" + getvo.isOpenRailings());
						if(getvo.isOpenRailings()){
							mq.id(R.id.btn_open).background(R.drawable.icon_on);
						}else{
							mq.id(R.id.btn_open).background(R.drawable.icon_off);
						}
						reSetGeoFence(ll, radius);
						// A radius not in 500, 1000, 1500 or 2000 is still drawn, but no button is
						// highlighted and chooiceImgId is left as it was.
						if(radius==500){
							mq.id(R.id.img_chooice_1).image(R.drawable.bg_locsetting_green);
							chooiceImgId=R.id.img_chooice_1;
						}else if(radius==1000){
							mq.id(R.id.img_chooice_2).image(R.drawable.bg_locsetting_green);
							chooiceImgId=R.id.img_chooice_2;
						}else if(radius==1500){
							mq.id(R.id.img_chooice_3).image(R.drawable.bg_locsetting_green);
							chooiceImgId=R.id.img_chooice_3;
						}else if(radius==2000){
							mq.id(R.id.img_chooice_4).image(R.drawable.bg_locsetting_green);
							chooiceImgId=R.id.img_chooice_4;
						}
					}
					else{
						mLocClient.start();
					}
					
				}catch (Exception e){
					e.printStackTrace();
				}
			}else {
				getvo=new GetGeoFenceVO();
			}
		}else if(flag.equals("setRailings")){
			// The reply is only checked; the map already shows the new fence.
			ResultUtil.getInstance().checkResult(object, this);
		}
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if(flag.equals("guide")){
			// Shows the guide only if appstat says it has not been read yet.
			if(!appstat.isHasReadGeofence()){
				int[] ids={R.id.btn_setting,R.id.change_btn,R.id.btn_open};
				String[] contents={"点此处进行电子栅栏的设置","点击切换电子栅栏覆盖范围","显示电子栅栏的开启情况"};
				GuideView3 guiview=new GuideView3(this);
				guiview.showInActivity(this, ids, contents, new GuideView3.GuideEvent() {
					
					@Override
					public void onGuideFinish(View view) {
						LogUtil.showlog("view:"+view);
						view.setVisibility(View.GONE);
						// Marks the guide as read and saves it, so it is not shown again.
						appstat.setHasReadGeofence(true);
						Setting.getInstance(GeofenceActivity.this).setAppStat(appstat);
					}
				});
			}
		}
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if(flag.equals("guide")){
			appstat=Setting.getInstance(this).getAppStat();
		}
		return null;
	}

}
