/*
 * Form for adding a child, with name, birthday, sex, relation, city, school and an optional
 * avatar. initData starts the "init" UiThread task, which gets the OSS bucket and today's date in
 * the background; the click wiring then happens on the UI thread. On save, a chosen avatar first
 * goes through the "post" task, which writes it to a UUID-named JPEG, uploads it under "touxiang/"
 * and deletes the local copy. Only after that does uploadInfo post the form. The avatar comes from
 * the gallery (request 2) or the camera (request 1), passes through the crop intent (request 3),
 * and ends up in photo.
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
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.XH100Application;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.PhotoEditor;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.AppEditText;
import com.norviria.wlyxh100yjy.view.AppPickerDialog;
import com.norviria.wlyxh100yjy.vo.SchoolVo;
import com.norviria.wlyxh100yjy.vo.T_City;
import com.norviria.wlyxh100yjy.vo.T_Province;
import com.zxing.android.CaptureActivity;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * 添加宝贝
 */
public class AddBabyActivity extends BaseActivity implements UiThread.UIThreadEvent, View.OnClickListener,
		NetAccess.NetAccessListener {

	private MQuery mq;
	private AppEditText edt_name;
	private Bitmap photo = null;
	private Calendar calendar;
	/**
	 * The last accepted birthday, with a zero-based month, which seeds the date picker; it starts
	 * as today.
	 */
	private int year0, month0, day0;
	private OSSBucket bucket;
	private AlertDialog.Builder chooiceDialog;
	private T_City city;
	private T_Province province;
	/**
	 * Set by the "post" task and read later by runInUi, to delete the local file, and by
	 * uploadInfo; it stays null when no photo was chosen.
	 */
	private String filename;
	private AppPickerDialog dataDialog;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addbaby);

	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {

	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		// Stays null for "init"; for "post" it becomes true on success, and any exception returns
		// false.
		Boolean b = null;
		if (flag.equals("init")) {
			bucket = XH100Application.getOss().getOssBucket("xh100");
			// 获取年月日
			calendar = Calendar.getInstance();
			year0 = calendar.get(Calendar.YEAR);
			month0 = calendar.get(Calendar.MONTH);
			day0 = calendar.get(Calendar.DAY_OF_MONTH);
		} else if (flag.equals("post")) {
			LogUtil.showlog("post:");
			filename=null;
			// Defensive path: onClick starts "post" only when a photo exists.
			if (photo == null) {
				b = true;
			} else {
				try {
					filename = UUID.randomUUID() + ".jpg";

					String path = Global.PICTURE + File.separator + filename;
					PhotoEditor.saveBitmap2file(photo, new File(path));
					OSSFile bigfFile = XH100Application.getOss().getOssFile(bucket, "touxiang/" + filename);
					bigfFile.setUploadFilePath(path, "image/jpeg");
					bigfFile.upload();
				} catch (Exception e) {
					LogUtil.showlog("error:" + e.getMessage());
					return false;
				}
				b = true;
			}
		}
		return b;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if (flag.equals("init")) {
			mq.id(R.id.btn_titlemenu).image(R.drawable.btn_userinfo_scan);
			mq.id(R.id.btn_titlemenu).clicked(this);
			mq.id(R.id.header).clicked(this);
			mq.id(R.id.btn_titlemenu).visibility(View.GONE);
			mq.id(R.id.button_save).clicked(this);
			mq.id(R.id.title_text).clicked(this);
			mq.id(R.id.layout_city).clicked(this);
			mq.id(R.id.layout_birthday).clicked(this);
			mq.id(R.id.layout_school).clicked(this);
			mq.id(R.id.title_text).text("添加宝贝");
			mq.id(R.id.changehead).clicked(this);

			edt_name = ((AppEditText) findViewById(R.id.babyname));
			edt_name.setMaxLenght(10);
			chooiceDialog = new AlertDialog.Builder(this).setTitle("请选择来源");
			chooiceDialog.setItems(new String[] { "相片", "拍照" }, imgListener).setNegativeButton("取消", null).create();
		} else if (flag.equals("post")) {
			// Deletes the temporary JPEG whatever the upload result was, before checking it.
			String path = Global.PICTURE + File.separator + filename;
			new File(path).delete();
			// A null result is not a Boolean, so neither uploadInfo nor the toast runs in that
			// case.
			if (obj instanceof Boolean) {
				Boolean bool = (Boolean) obj;
				if (bool != null && bool) {
					uploadInfo();
				} else {
					ToastUtil.showMessage(this, R.string.tip_postpictimeout);
				}
			}

		}
	}

	/**
	 * Item 0 opens the gallery (request 2) and item 1 the camera (request 1); the camera writes to
	 * topimg.jpg under Global.PICTURE.
	 */
	public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				Intent xcIntent = new Intent(Intent.ACTION_PICK, null);
				xcIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(xcIntent, 2);

			} else if (which == 1) {
				Intent xjIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				xjIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Global.PICTURE + "/", "topimg.jpg")));
				startActivityForResult(xjIntent, 1);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header:
		case R.id.changehead:
			chooiceDialog.show();
			break;
		case R.id.button_save:
			// Validation order is name first, then birthday; "请选择" is the birthday placeholder and
			// counts as empty.
			if (TextUtils.isEmpty(edt_name.getEmojiUtfText().toString())) {
				ToastUtil.showMessage(this, "请输入名字!");
			} else if (TextUtils.isEmpty(mq.id(R.id.birthday).getText()) || "请选择".equals(mq.id(R.id.birthday).getText())) {
				ToastUtil.showMessage(this, "请选择生日日期!");
			} else {
				// Without a photo, the OSS upload is skipped and the form is posted at once with a
				// null topimg.
				if (photo == null) {
					uploadInfo();
				} else {
					UiThread.init(this).showDialog("上传头像中...", true).setFlag("post").start(this);
				}
			}
			break;
		case R.id.layout_birthday:
			dataDialog = new AppPickerDialog(this, null, year0, month0, day0);
			dataDialog.setOnPositiveListener(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					// The time is set to midnight before comparing, so today is accepted and any
					// later day is rejected without changing year0, month0 or day0.
					calendar.set(year, month, dayOfMonth, 0, 0, 0);
					if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
						ToastUtil.showMessage(getActivity(), "请选择正确的时间！");
						return;
					}
					year0 = year;
					month0 = month;
					day0 = dayOfMonth;
					// The month is zero-based, so picking 5 March 2020 (month 2) displays
					// "2020-3-5".
					mq.id(R.id.birthday).text(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
			});
			dataDialog.show();
			break;
		case R.id.layout_city:
			startActivityForResult(new Intent(this, ChooiceCityActivity.class), 30809);
			break;
		case R.id.layout_school:
			// School choice needs a city, because the city is passed to the school picker.
			if (city == null || province == null) {
				ToastUtil.showMessage(this, "请选择城市!");
				return;
			}
			WindowsUtil.getInstance().goSchoolChooice(this, 29001, city);

			break;
		case R.id.title_text:
			finish();
			break;
		// The button is hidden during init, so this scan path runs only if it is shown again; the
		// result is just shown as a toast under request 29017.
		case R.id.btn_titlemenu:
			startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("XHscantype", 2),
					29017);
			break;
		}
	}

	private void uploadInfo() {
		HashMap<String, String> params = new HashMap<>();
		params.put("name", edt_name.getEmojiUtfText().toString());
		params.put("topimg", filename);
		params.put("birth", mq.id(R.id.birthday).getText());
		// Sex is "男" only when the boy button is checked; otherwise it is "女".
		params.put("sex", ((RadioButton) mq.id(R.id.boy).getView()).isChecked() ? "男" : "女");
		// Relation defaults to "家长" unless the father or mother check is set, and father wins if
		// both are.
		String relation = "家长";
		if (mq.id(R.id.check_father).isChecked()) {
			relation = "爸爸";
		} else if (mq.id(R.id.check_mother).isChecked()) {
			relation = "妈妈";
		}
		params.put("relation", relation);
		// Province and city are sent empty when none has been chosen.
		params.put("pro", province == null ? "" : province.getProName());
		params.put("city", city == null ? "" : city.getCityName());

		// The map returned by RequestUtil.parse replaces the raw parameters and is what gets sent.
		params = RequestUtil.parse(this, params);
		mq.request().setParams(params).showDialog("添加中...", false).setFlag("savedata")
				.byPost("http://api.example/baby/info", this);
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		if (flag.equals("savedata")) {
			// Only a result that passes checkResult ends the activity with RESULT_OK.
			if (ResultUtil.getInstance().checkResult(object, this)) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	// 裁剪头像的绘制
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 30809) {
				province = (T_Province) data.getSerializableExtra("province");
				city = (T_City) data.getSerializableExtra("city");
				if (province != null && city != null) {
					// When the province and city names are the same, the name is shown once; for
					// example, "北京" and "北京" display as "北京" instead of "北京北京".
					if (province.getProName().equals(city.getCityName())) {
						mq.id(R.id.city).text(province.getProName());
					} else {
						mq.id(R.id.city).text(province.getProName() + city.getCityName());
					}
				}
			} else if (requestCode == 29017) {
				String result = data.getStringExtra("result");
				ToastUtil.showMessage(this, result);
			} else if (requestCode == 29001) {
				mq.id(R.id.school).text(((SchoolVo) data.getSerializableExtra("school")).getName());
			}
			// The camera result is handled outside the data null check, because the picture is
			// read from the EXTRA_OUTPUT file and not from the intent.
			if (requestCode == 1) {
				File picture = new File(Global.PICTURE, "topimg.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}

			if (data != null) {
				if (requestCode == 2) {
					startPhotoZoom(data.getData());
				}
				if (requestCode == 3) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						try {
							// The crop asked for return-data, so the 150x150 bitmap comes back in
							// the "data" extra; it becomes the avatar for the next save.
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

}
