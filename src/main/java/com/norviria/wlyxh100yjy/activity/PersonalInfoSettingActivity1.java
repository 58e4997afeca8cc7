/*
 * Lets the user edit a stored record's name, SIM number and head image, then saves the changes to
 * the server. initData loads two stored records from Setting and the OSS bucket, and initView
 * fills the form. Choosing a picture goes through the gallery (request 2) or the camera (request
 * 1), then a crop (request 3) whose bitmap is kept in photo. The confirm button runs the "post"
 * task: runInThread uploads any new photo under a random filename, then runInUi calls post().
 * post() sends the form, and onAccessComplete updates both records and closes the screen.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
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
import com.norviria.wlyxh100yjy.util.PhotoEditor;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 人员信息设置
 */
public class PersonalInfoSettingActivity1 extends BaseActivity implements
		View.OnClickListener, NetAccess.NetAccessListener, UiThread.UIThreadEvent {

	private MQuery mq;
	private UsedVO vo;
	/**
	 * Second stored record; on success its name and image are updated and written back through
	 * Setting.
	 */
	private UsedVo2 chooiceVo2 ;
	private AlertDialog.Builder chooiceDialog;
	private OSSBucket bucket;
	/**
	 * Random upload name set in runInThread; runInUi deletes the local file with it and post()
	 * sends it as used_topimg.
	 */
	private String filename;
	/**
	 * Cropped bitmap from request 3; null means no new head image, which both runInThread and
	 * post() check.
	 */
	private Bitmap photo = null;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.personal_infosetting);
	}

	@Override
	public void initData() {
		mq = new MQuery(this,true);
		vo = Setting.getInstance(this).getUsedChooice();
		chooiceVo2 = Setting.getInstance(this).getUsedChooice2() ;
		bucket = XH100Application.getOss().getOssBucket("xh100");

		// Built once and shown on each click; item 0 is the gallery and item 1 the camera,
		// matching the which values in imgListener.
		chooiceDialog = new AlertDialog.Builder(this).setTitle("请选择来源");
		chooiceDialog
				.setItems(new String[] { "相片", "拍照" }, imgListener)
				.setNegativeButton("取消", null).create();
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).text(R.string.title_myinfo);
		mq.id(R.id.btn_titlemenu).text(R.string.title_ok);
		mq.id(R.id.name_edit).text(vo.getName());
		mq.id(R.id.sim_num).text(vo.getMobile());
		mq.id(R.id.imei).text(vo.getImei());
		// Head image URL is the user's touxiang prefix joined directly to the record's image name.
		String url = Setting.getInstance(this).getUser().getTouxiang()
				+ vo.getTopImg();
		mq.id(R.id.img_head).image(url, R.drawable.header_baby,
				R.drawable.header_baby);
		mq.id(R.id.btn_change_head).clicked(this);
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.title_text).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.btn_titlemenu:
			// Runs runInThread off the UI thread with flag "post", then passes its return value to
			// runInUi.
			UiThread.init(this).setFlag("post").start(this);
			break;
		case R.id.btn_change_head:
			chooiceDialog.show();
			break;
		}
	}
	
	public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				Intent xcIntent = new Intent(Intent.ACTION_PICK, null);
				xcIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(xcIntent, 2);
			} else if (which == 1) {
				Intent xjIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// The camera writes the full image to Global.PICTURE/topimg.jpg, so request 1
				// reads that file rather than the returned intent.
				xjIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Global.PICTURE + "/",
								"topimg.jpg")));
				startActivityForResult(xjIntent, 1);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is handled outside the data null check because its image comes from the file,
		// not from data.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == 1) {
				File picture = new File(Global.PICTURE + "/topimg.jpg");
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
							// With return-data set, the crop returns a small bitmap in the "data"
							// extra; on an exception photo keeps its earlier value.
							photo = (Bitmap) extras.getParcelable("data");
							mq.id(R.id.img_head).image(photo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
	
	/**
	 * Sends the image to the crop action at a 10:13 ratio and 100x130 output (100/130 = 10/13),
	 * with the result coming back as request 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 13);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 130);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// Only the "setuUsed" response is handled, and only when ResultUtil accepts it; anything
		// else is ignored.
		if(flag.equals("setuUsed") && ResultUtil.getInstance().checkResult(object, this)){
			try {
				// The server's data.topimg becomes the new image name, while name and mobile are
				// read from the fields at response time.
				JSONObject json = JSONObject.parseObject(object).getJSONObject(
						"data");
				vo.setTopImg(json.getString("topimg"));
				vo.setName(mq.id(R.id.name_edit).getText());
				vo.setMobile(mq.id(R.id.sim_num).getText());
				chooiceVo2.setName(mq.id(R.id.name_edit).getText());
				chooiceVo2.setTopImage(vo.getTopImg());
				// Only the second record is written to Setting here; both are passed to
				// postDataUpdate.
				Setting.getInstance(this).setUsedChooice2(chooiceVo2) ;
				postDataUpdate(chooiceVo2);
				postDataUpdate(vo);
				// Reached only if parsing succeeds; on an exception the screen stays open.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		// Stays null for any flag other than "post".
		Boolean b = null;
		if (flag.equals("post")) {
			// Without a new photo there is nothing to upload; post() sends the stored image again.
			if (photo == null)
				return true;
			try {
				// A fresh UUID name gives each upload its own object under touxiang/.
				filename = UUID.randomUUID().toString()
						+ (".jpg");
				String path = Global.PICTURE + File.separator + filename;
				// The bitmap is written to Global.PICTURE first, and the upload reads it from that
				// path.
				PhotoEditor.saveBitmap2file(photo, new File(path));
				OSSFile bigfFile = XH100Application.getOss().getOssFile(bucket,
						"touxiang/" + filename);
				bigfFile.setUploadFilePath(path, "image/jpeg");
				bigfFile.upload();
			} catch (Exception e) {
				// Any failure while saving or uploading returns false, which runInUi reports as
				// "上传失败!".
				return false;
			}
			b = true;
		}
		return b;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish,
			float progress) {
		if (flag.equals("post")) {
			// The local copy is deleted whatever the upload result was.
			new File(Global.PICTURE + File.separator + filename).delete();
			if (obj instanceof Boolean) {
				Boolean bool = (Boolean) obj;
				// Only true continues to post(); false shows a toast, and a non-Boolean result
				// does nothing.
				if (bool != null && bool) {
					post();
				} else {
					ToastUtil.showMessage(this, "上传失败!");
				}
			}
		}
	}

	public void post() {
		try {
			String name = mq.id(R.id.name_edit).getText().trim();
			String sim = mq.id(R.id.sim_num).getText();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showMessage(this, "姓名不能给空!");
			} else if (TextUtils.isEmpty(sim)) {
				ToastUtil.showMessage(this, "手表号码不能为空!");
			} else if (photo == null && vo.getName().equals(name)
					&& vo.getMobile().equals(sim)) {
				// nothing changed, nothing to save
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("imei", vo.getImei());
				map.put("used_name", mq.id(R.id.name_edit)
						.getText());
				map.put("sim_number", mq.id(R.id.sim_num).getText());
				// With no new photo, the stored image name is sent again; otherwise the name just
				// uploaded is sent.
				if (photo == null) {
					map.put("used_topimg", vo.getTopImg());
				}else{
					map.put("used_topimg", filename);
				}
				map = RequestUtil.parse(this, map);
				// The response comes back to onAccessComplete with flag "setuUsed".
				mq.request()
						.showDialog("正在保存...", true)
						.setFlag("setuUsed")
						.setParams(map)
						.byPost("http://api.example/app/setUsed2", this);
			}
		} catch (Exception e) {
			// Failures are only logged, with no message to the user.
			e.printStackTrace();
		}
	}
	
}
