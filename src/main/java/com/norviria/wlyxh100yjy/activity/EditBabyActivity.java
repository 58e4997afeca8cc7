/*
 * Lets the user edit a stored child profile passed in the intent extra "data": name, birthday,
 * sex, relation, province and city, and avatar. The background "init" task loads the user and the
 * OSS bucket, and looks up the child's province and city in a local region database that is copied
 * from assets when missing; runInUi with the same flag then fills the form. Picking or taking a
 * photo leads through a crop request, and the cropped bitmap is kept in photo. On save, a chosen
 * photo is first written to a file and uploaded under "touxiang/" by the "post" task, and only on
 * success does uploadInfo post the form; the "savedata" reply stores the edited child and returns
 * an EditBabyVo to the caller.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.Mdb;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.XH100Application;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.FileUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.PhotoEditor;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.AppEditText;
import com.norviria.wlyxh100yjy.view.AppPickerDialog;
import com.norviria.wlyxh100yjy.vo.EditBabyVo;
import com.norviria.wlyxh100yjy.vo.SchoolVo;
import com.norviria.wlyxh100yjy.vo.T_City;
import com.norviria.wlyxh100yjy.vo.T_Province;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;
import com.zxing.android.CaptureActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class EditBabyActivity extends BaseActivity implements
		UiThread.UIThreadEvent, View.OnClickListener,NetAccess.NetAccessListener {

	/**
	 * Name under Global.APPPATH that the bundled region database is copied to and opened from.
	 */
	private static String dbfilename = "city.db";
	private MQuery mq;
	
	/**
	 * Cropped avatar from request 3; null means the avatar is unchanged, so save skips the upload
	 * step.
	 */
	private Bitmap photo = null;
	
	private UserVO user;
	private UsedVo2 baby;
	private OSSBucket bucket;
	
	/**
	 * Avatar name sent as topimg: it starts as the child's current top image, and the "post" task
	 * replaces it with a fresh UUID name, or null if the upload fails.
	 */
	private String filename;
	
	private AppPickerDialog dataDialog;
	private Calendar calendar;
	/**
	 * year0, month0 and day0 seed the date picker; the month is 0-based as in Calendar, so January
	 * is 0.
	 */
	private int year0;
	private int month0;
	private int day0;
	
	private AlertDialog.Builder	chooiceDialog;
	private AppEditText				edt_name;
	
	private T_Province					province;
	private T_City						city;
	
	private Mdb							db;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_addbaby);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		// Field setup runs off the UI thread under flag "init", and runInUi with that flag then
		// fills the views, so handlers that rely on baby, user or chooiceDialog work only after
		// that.
		mq.uithread().setFlag("init").start(this);
	}


	@Override
	public void initView() {
		
		mq.id(R.id.btn_titlemenu).visibility(View.GONE);
		
		mq.id(R.id.button_save).clicked(this);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.layout_birthday).clicked(this);
		mq.id(R.id.layout_city).clicked(this);
		mq.id(R.id.layout_school).clicked(this);
		mq.id(R.id.title_text).text("编辑资料");
		mq.id(R.id.changehead).clicked(this);
		
		edt_name = (AppEditText) this.findViewById(R.id.babyname);
		// Caps the name at 6 through AppEditText's own limit.
		edt_name.setMaxLenght(6);
	}

	
	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if (flag.equals("init")) {
			bucket = XH100Application.getOss().getOssBucket("xh100");
			calendar = Calendar.getInstance();
			
			user = Setting.getInstance(this).getUser();
			
			// Without a "data" extra the fields stay null, and runInUi shows an error and closes
			// the activity.
			baby = (UsedVo2) this.getIntent().getSerializableExtra("data");
			if (baby!=null) {
				File dbfile = new File(Global.APPPATH,dbfilename);
				if (!dbfile.exists()) {//数据库不存在时从assets拷贝过来
					FileUtil.AssetsFilecopy(this, "china_Province_city_zone.db",Global.APPPATH,dbfilename);
				}
				db = mq.db(Global.APPPATH,dbfilename);
				
				// 转义单引号，避免拼接的查询条件被破坏
				province = db.findOnebyWhere(T_Province.class,"ProName='"+String.valueOf(baby.getProvince()).replace("'", "''")+"'");
				city = db.findOnebyWhere(T_City.class,"CityName='"+String.valueOf(baby.getCity()).replace("'", "''")+"'");
				
				// The stored birthday carries a time part; if it does not parse, calendar keeps
				// the current date, so the picker opens on today.
				Date birthDate = DateUtil.getDate(baby.getBirthday(), "yyyy-MM-dd HH:mm:ss");
				if (birthDate!=null) {
					calendar.setTime(birthDate);
				}
				
				year0 = calendar.get(Calendar.YEAR);
				month0 = calendar.get(Calendar.MONTH);
				day0 = calendar.get(Calendar.DAY_OF_MONTH);
				
				filename = baby.getTopImage();
			}
			
		} else if (flag.equals("post")) {
			// Reset before each attempt; this task is started only when a photo was chosen, so the
			// photo==null branch just reports success.
			filename = null;
			
			if (photo==null) {
				return true;
			}
			try {
				// A random UUID name gives each upload its own local file and object key.
				filename = UUID.randomUUID().toString()+".jpg";
				String path = Global.PICTURE+File.separator+filename;
				PhotoEditor.saveBitmap2file(photo, new File(path));
				OSSFile bigfFile = XH100Application.getOss().getOssFile(bucket, "touxiang/"+filename);
				bigfFile.setUploadFilePath(path, "image/jpeg");
				// The upload runs synchronously on this worker thread; any exception lands in the
				// catch, and the resulting false is shown by runInUi as the timeout tip.
				bigfFile.upload();
				
				return true;
			} catch (Exception e) {
				LogUtil.showlog("error:"+e.getMessage());
			}
			
			return false;
		} 
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if (flag.equals("init")) {
			if (baby==null) {
				ToastUtil.showMessage(this, "参数错误!");
				this.finish();
			} else {
				
				chooiceDialog = new AlertDialog.Builder(this).setTitle("请选择来源");
				chooiceDialog.setItems(new String[] {"相片","拍照"}, imgListener).setNegativeButton("取消", null).create();
				
				// The avatar URL is the user's touxiang prefix followed by the stored image name;
				// header_baby shows while loading and on failure.
				String url = user.getTouxiang()+baby.getTopImage();
				mq.id(R.id.header).image(url,R.drawable.header_baby,R.drawable.header_baby);
				
				mq.id(R.id.header).clicked(this);
				
				mq.id(R.id.babyname).text(baby.getName());
				mq.id(R.id.birthday).text(DateUtil.getdatebyformat(baby.getBirthday(), null, "yyyy-MM-dd"));
				RadioButton rb = (RadioButton) mq.id(R.id.boy).getView();
				// Only the exact value "女" selects girl; an empty or any other sex falls back to
				// boy.
				if (!TextUtils.isEmpty(baby.getSex())&&baby.getSex().equals("女")) {
					rb = (RadioButton) mq.id(R.id.girl).getView();
				}
				rb.setChecked(true);
				
				resetCity();
				
				String relation = baby.getRelation();
				if (relation==null) {
					relation = "";
				}
				if (relation.equals("爸爸")) {
					mq.id(R.id.check_father).checked(true);
				} else if (relation.equals("妈妈")) {
					mq.id(R.id.check_mother).checked(true);
				} else  {
					mq.id(R.id.check_parent).checked(true);
				}
				
				// Shows the numeric school id until a school is picked through request 29001,
				// which replaces it with the school's name.
				mq.id(R.id.school).text(""+baby.getSchoolId());
			}
		} else if (flag.equals("post")) {
			//删除手机上已有的头像
			String path = Global.PICTURE+File.separator+filename;
			new File(path).delete();
			
			// True continues with uploadInfo, so the new name goes out as topimg; false shows the
			// timeout tip and the form is not posted.
			if (obj instanceof Boolean) {
				Boolean bool = (Boolean) obj;
				if (bool!=null&&bool) {
					uploadInfo();
					
				} else {
					ToastUtil
							.showMessage(this,
									R.string.tip_postpictimeout);
				}
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header:
			case R.id.changehead:
				chooiceDialog.show();
			break;
			case R.id.button_save:
				// The name is read through the emoji-aware text and trimmed, so a name made only
				// of spaces is rejected.
				if (StringUtil.isEmpty(edt_name.getEmojiUtfText().toString().trim())) {
					ToastUtil.showMessage(this, "请输入名字!");
					return;
				}
				
				String day = mq.id(R.id.birthday).getText();
				// The text "请选择" is treated the same as an empty field.
				if (TextUtils.isEmpty(day)||"请选择".equals(day)) {
					ToastUtil.showMessage(this, "请选择生日日期!");
					return;
				}
				
				if (photo==null) {
					uploadInfo();
				} else {
					// With a new photo the upload must finish first, because uploadInfo sends the
					// filename that the "post" task sets.
					UiThread.init(this).showDialog("上传头像中...", true).setFlag("post").start(EditBabyActivity.this);
				}
				
				
			break;
			case R.id.layout_birthday:
				dataDialog = new AppPickerDialog(this, null, year0, month0, day0);
				dataDialog.setOnPositiveListener(new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						// Resetting to now and then setting the picked day at midnight rejects
						// only future days; for example, picking today gives 00:00 today, which is
						// not later than now.
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(year, month, dayOfMonth,0,0,0);
						if (calendar.getTimeInMillis()>System.currentTimeMillis()) {
							ToastUtil.showMessage(getActivity(), "请选择正确的时间！");
						} else {
							year0 = year;
							month0 = month;
							day0 = dayOfMonth;
							// The shown month is 1-based and unpadded, so March 5 2020 appears as
							// 2020-3-5; this same text is later sent as birth.
							mq.id(R.id.birthday).text(year+"-"+(month+1)+"-"+dayOfMonth);
						}
						
					}
				});
				dataDialog.show();
			break;
			case R.id.layout_city:
				// Request 30809 returns a province and a city, which onActivityResult stores and
				// shows.
				this.startActivityForResult(new Intent(this, ChooiceCityActivity.class), 30809);
			break;
			case R.id.layout_school:
				if (city!=null&&province!=null) {
					// Request 29001 returns the chosen school; it needs both the province and the
					// city to be set first.
					WindowsUtil.getInstance().goSchoolChooice(this,29001,city);
				} else {
					ToastUtil.showMessage(this, "请选择城市!");
				}
			break;
			case R.id.title_text:
				this.finish();
			break;
			case R.id.btn_titlemenu:
				this.startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("XHscantype", 2), 29017);
			break;
			default:
			break;
		}
	}

	private void uploadInfo() {
		// Builds the update from the current views and writes the same values into baby, which the
		// success handler then stores as the current choice.
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("baby", baby.getId()+"");
		String name = edt_name.getEmojiUtfText().toString();
		baby.setName(name);
		params.put("name", name);
		baby.setTopImage(filename);
		// With no new photo, filename still holds the existing top image, so the avatar is kept.
		params.put("topimg", filename);
		
		// baby gets a midnight time in the same yyyy-MM-dd HH:mm:ss form that init parses, while
		// the request gets the date only.
		baby.setBirthday(mq.id(R.id.birthday).getText()+" 00:00:00");
		params.put("birth", mq.id(R.id.birthday).getText());
		params.put("sex", (((RadioButton)mq.id(R.id.boy).getView()).isChecked()?"男":"女"));
		baby.setSex(params.get("sex"));
		
		String relation = "家长";
		if (mq.id(R.id.check_father).isChecked()) {
			relation = "爸爸";
		} else if (mq.id(R.id.check_mother).isChecked()) {
			relation = "妈妈";
		}
		params.put("relation", relation);
		baby.setRelation(relation);
		
		params.put("pro", province!=null?province.getProName():"");
		params.put("city", city!=null?city.getCityName():"");
		// RequestUtil.parse returns the map that is actually sent, so its result replaces params.
		params = RequestUtil.parse(this, params);
		mq.request().setParams(params).showDialog("修改中...", false).setFlag("savedata").byPost("http://api.example/baby/update", this);
	}

	public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {// 对话框监听事件

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 0 opens the gallery (request 2) and item 1 opens the camera writing topimg.jpg
			// under Global.PICTURE (request 1); both then go through the crop in startPhotoZoom.
			if (which==0) {
				Intent xcIntent = new Intent(Intent.ACTION_PICK,null);
				xcIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(xcIntent, 2);
			} else if (which==1){
				Intent xjIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");// 从手机照相机获取
				xjIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Global.PICTURE+"/", "topimg.jpg")));// 拍照后照片存放的位置
				startActivityForResult(xjIntent, 1);
			}
		}
	};

	
	/**
	 * Asks a crop activity for a 105x140 image under request 3.
	 */
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 105);
		intent.putExtra("aspectY", 140);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 105);
		intent.putExtra("outputY", 140);
		// With return-data the cropped bitmap arrives in the extras as "data", which request 3
		// reads into photo.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			if (requestCode==30809) {
				province = (T_Province) data.getSerializableExtra("province");
				city = (T_City) data.getSerializableExtra("city");
				resetCity();
			} else if (requestCode==29017) {
				String result = data.getStringExtra("result");
				ToastUtil.showMessage(this, result);
			} else if (requestCode==29001) {
				mq.id(R.id.school).text(((SchoolVo) data.getSerializableExtra("school")).getName());
			}
			// 加载大图片
			if (requestCode == 1) {
				File picture = new File(Global.PICTURE, "topimg.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}

			if (data == null) {
				return;
			} else {
				if (requestCode==2) {
					startPhotoZoom(data.getData());
				} 
				if (requestCode==3) {
					Bundle extras = data.getExtras();
					if (extras != null) {

						try {
							
							// Kept until save; a crop result without a "data" extra leaves photo
							// null, so no upload happens.
							photo = extras.getParcelable("data");
							mq.id(R.id.header).image(photo);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	//显示问题更改省市
	private void resetCity() {
		// When both names are equal, for example both "X", the name shows once instead of "XX";
		// otherwise the province name comes first, then the city name.
		if (province!=null&&city!=null) {
			if (province.getProName().equals(city.getCityName())) {
				mq.id(R.id.city).text(province.getProName());
			} else {
				mq.id(R.id.city).text(province.getProName()+city.getCityName());
			}
		}
	}
	
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// checkResult decides whether the reply is a success; on success the result is built from
		// the current views and returned to the caller under "data" with RESULT_OK.
		if (flag.equals("savedata")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				EditBabyVo vo = new EditBabyVo();
				vo.setBabyid(baby.getId());
				vo.setName(mq.id(R.id.babyname).getText());
				vo.setBirth(mq.id(R.id.birthday).getText());
				vo.setHead(filename);
				RadioButton rb = (RadioButton) mq.id(R.id.boy).getView();
				vo.setSex(rb.isChecked() ? "男" : "女");

				postDataUpdate(vo);
				// Saves baby, already updated by uploadInfo, as the stored choice.
				Setting.getInstance(this).setUsedChooice2(baby);
				this.setResult(RESULT_OK, new Intent().putExtra("data", vo));
				this.finish();
			}
		}
	}
	
}
