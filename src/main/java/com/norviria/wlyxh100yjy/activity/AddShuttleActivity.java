/*
 * Lets the user add or edit a shuttle person record for the selected baby, with name, relation,
 * phone, card number and a head photo. The photo is picked from the gallery or taken with the
 * camera, passed through the system crop screen into a temp file and decoded into photo. On save
 * the fields are checked, then a background step writes the photo to a local file and uploads it
 * to the OSS bucket; only after that does post() send the form. The form goes to the modify
 * endpoint when isedit and to the add endpoint otherwise. filename is shared by the upload and the
 * form, so post() must follow the upload step.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.AppEditText;
import com.norviria.wlyxh100yjy.vo.EditShuttleVO;
import com.norviria.wlyxh100yjy.vo.ShuttleVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.UUID;

public class AddShuttleActivity extends BaseActivity implements
		UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener {

	private MQuery mq;
	/**
	 * Fetched in the "init" background step and used by every upload, so init has to run before
	 * any upload.
	 */
	private OSSBucket bucket;
	/**
	 * Cropped image decoded in onActivityResult; stays null until the user picks one, and save
	 * reads null as "no new photo".
	 */
	private Bitmap photo = null;
	/**
	 * Image name sent as "img": a fresh UUID name when a new photo is uploaded, or the stored
	 * editVo image name when editing without one.
	 */
	private String filename;
	/**
	 * Replaced in initData by the intent's "count" extra; initView shows 3 minus this value in the
	 * tip.
	 */
	private int shuttleCount = 2;// 接送人
	private boolean isedit;
	private ShuttleVo editVo;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
	/**
	 * Crop output target: startPhotoZoom writes the cropped JPEG here and the request-3 result
	 * decodes it.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	/**
	 * Built in runInUi for "init" and shown when the head image is tapped; item 0 leads to the
	 * gallery and item 1 to the camera in imgListener.
	 */
	private AlertDialog.Builder chooiceDialog;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addshuttle);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		// In edit mode the "data" extra supplies the existing record that fills the form and
		// identifies it to the server.
		isedit = getIntent().getBooleanExtra("isedit", false);
		shuttleCount = getIntent().getIntExtra("count", 0);
		editVo = (ShuttleVo) getIntent().getSerializableExtra("data");
		// Runs the "init" step: runInThread fetches the bucket, then runInUi builds the source
		// dialog.
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.head).clicked(this);
		// Remaining slots: with count 1 the tip is formatted with "2".
		mq.id(R.id.tv_tip).text(
				String.format(getString(R.string.shuttle_tip),
						new Object[] { String.valueOf(3 - shuttleCount) }));
		mq.id(R.id.btn_save).clicked(this);
		mq.id(R.id.btn_del).clicked(this);
		mq.id(R.id.edt_card).clicked(null);
		
		if (isedit) {
			mq.id(R.id.edt_card).text(editVo.getCard());
			
			mq.id(R.id.title_text).text("编辑接送人");
			// 设置编辑框是否能清除文本并可输入
			EditText editText = (EditText)mq.id(R.id.edt_card).getView();
			editText.setFocusable(false);
			editText.setEnabled(false); 
			
			// Head image address is the user's touxiang prefix joined with the stored image name.
			mq.id(R.id.head).image(
					Setting.getInstance(this).getUser().getTouxiang()
							+ editVo.getImg());
			
			mq.id(R.id.edt_name).text(editVo.getName());
			mq.id(R.id.edt_relation).text(editVo.getRelation());
			AppEditText editText2 = (AppEditText) findViewById(R.id.edt_relation);
			// In edit mode relation is capped at 5 characters and phone at 20.
			editText2.setMaxLenght(5);
			mq.id(R.id.edt_phone).text(editVo.getMobile());
			editText2 = (AppEditText) findViewById(R.id.edt_phone);
			editText2.setMaxLenght(20);
		} else {
			mq.id(R.id.title_text).text("添加接送人");
			// Add mode has no record to delete, so the delete button is hidden.
			mq.id(R.id.btn_del).visibility(View.GONE);
			mq.id(R.id.btn_save).text("添 加");
		}

	}

	@Override
	public Object runInThread(String flag, Object data, UiThread.Publisher publisher) {
		Exception e = null;
		if (flag.equals("init")) {
			bucket = XH100Application.getOss().getOssBucket("xh100");
		} else if (flag.equals("upload")) {
			LogUtil.showlog("post:");
			// With no new photo nothing is uploaded and null is returned, so editing without a new
			// photo goes straight to post().
			if (photo != null) {
				try {
					// Each upload gets a random name such as "<uuid>.jpg", is saved under
					// Global.PICTURE, then uploaded as image/jpeg under the key
					// "touxiang/<uuid>.jpg".
					filename = UUID.randomUUID().toString() + ".jpg";
					String path = Global.PICTURE + File.separator
							+ filename;
					PhotoEditor.saveBitmap2file(photo, new File(path));

					OSSFile bigfFile = XH100Application.getOss().getOssFile(bucket, "touxiang/" + filename);
					bigfFile.setUploadFilePath(path, "image/jpeg");
					bigfFile.upload();
				} catch (Exception ex) {
					e = ex;
					LogUtil.showlog("error:" + e.getMessage());
				}
			}
		}
		return e;
	}

	@Override
	public void runInUi(String falg, Object data, boolean ispublish, float pre) {
		if (falg.equals("init")) {
			chooiceDialog = new AlertDialog.Builder(this).setTitle("请选择来源");
			chooiceDialog
					.setItems(new CharSequence[] { "相片", "拍照" }, imgListener)
					.setNegativeButton("取消", null).create();
		} else if (falg.equals("upload")) {
			// The local copy made for upload is deleted before the outcome is checked.
			String path = Global.PICTURE + File.separator
					+ filename;
			new File(path).delete();
			// Null data means the upload succeeded or was skipped, so the form is posted;
			// otherwise it is still posted when filename is set and no new photo exists, and a
			// failure toast is shown in the remaining case.
			if (data == null) {
				post();
			} else {
				if (filename != null && photo == null) {
					post();
				} else {
					ToastUtil.showMessage(this, "上传图片失败!");
				}
			}

		}
	}

	/**
	 * Builds the form from the current field values plus filename and sends it with flag "post";
	 * filename must already hold the uploaded or stored name.
	 */
	private void post() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// custodyId is sent only when an existing record was passed in.
		if(editVo != null){
			hashMap.put("custodyId", editVo.getId() +"");
		}
		hashMap.put("babyId",
				Setting.getInstance(this).getUsedChooice2().getId() + "");
		// The phone field fills both mobile and custodyMobile.
		hashMap.put("mobile", mq.id(R.id.edt_phone).getText());
		hashMap.put("custodyMobile", mq.id(R.id.edt_phone).getText());
		hashMap.put("name", mq.id(R.id.edt_name).getText());
		hashMap.put("relation", mq.id(R.id.edt_relation).getText());
		hashMap.put("img", filename);
		//接送人证件号
		hashMap.put("card", mq.id(R.id.edt_card).getText().toString().trim());
		// The map is replaced by the one RequestUtil.parse returns before sending.
		hashMap = RequestUtil.parse(this, hashMap);
		NetAccess na = mq.request().setParams(hashMap)
				.showDialog("提交中...", true).setFlag("post");
		if (isedit) {
			na.byPost("http://api.example/app/custodyModify",this);
		} else {
			na.byPost("http://api.example/app/custodyAdd", this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.head:
			chooiceDialog.show();
			break;
		// Save checks, in order, the photo (add mode only), name, relation and phone number; the
		// first failure shows a toast and breaks out without uploading.
		case R.id.btn_save:
			if (isedit) {
				// Editing keeps the stored image name unless the upload step replaces it with a
				// new one.
				filename = editVo.getImg();
			} else if (null == photo) {
				ToastUtil.showMessage(this, "请选择照片!");
				break;
			}
			String name = mq.id(R.id.edt_name).getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
            	ToastUtil.showMessage(getActivity(), "请输入姓名!");
                break;
            }
            String relation = mq.id(R.id.edt_relation).getText().toString().trim();
            if (TextUtils.isEmpty(relation)) {
            	ToastUtil.showMessage(getActivity(), "请输入关系!");
                break;
            }
            String number = mq.id(R.id.edt_phone).getText();
            if (!StringUtil.isMobileNumber(number)) {
                ToastUtil.showMessage(getActivity(), "请输入正确手机号码!");
                break;
            }
			
			// The upload runs in the background, and runInUi for "upload" then calls post().
			mq.uithread().showDialog("上传图片中...", true).setFlag("upload")
					.start(this);
			break;
		case R.id.btn_del:
			// Deletion uses the selected baby's id for both baby and cardId, and adds custodyId
			// only for an existing record.
			UsedVo2 vo2 = Setting.getInstance(this).getUsedChooice2();
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("baby",  vo2.getId() + "");
			params.put("cardId", vo2.getId() + "");
			
			if (editVo != null) {
				params.put("custodyId", editVo.getId() + "");
			}
			params = RequestUtil.parse(this, params);
			mq.request().setFlag("del").showDialog("删除中...", true)
					.setParams(params)
					.byPost("http://api.example/custody/delete/", this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 调用系统裁剪,结果写入imageUri
	 */
	private void startPhotoZoom(Uri uri) {
		// Crops to a 3:4 frame scaled to 480 by 640 and writes a JPEG to imageUri instead of
		// returning data in the intent; the result comes back as request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 640);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 3);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK){
				if(requestCode == 29017){
					String result = data.getStringExtra("result");
					ToastUtil.showMessage(this, result);
				}

				// The camera wrote to Global.PICTURE/topimg.jpg through EXTRA_OUTPUT, so this
				// branch reads that file and does not need data.
				if (requestCode == 1) {
					File picture = new File(Global.PICTURE, "topimg.jpg");
					startPhotoZoom(Uri.fromFile(picture));
				}
				// Gallery and crop results are handled only when an intent came back.
				if(data != null){
					if (requestCode == 2) {
						startPhotoZoom(data.getData());
					}
					if (requestCode == 3) {
						if (imageUri != null) {
							// photo becomes null if decoding fails, which save then treats as no
							// photo.
							photo = decodeUriAsBitmap(imageUri);
							mq.id(R.id.head).image(photo);
						}
						super.onActivityResult(requestCode, resultCode, data);
					}
				}
					
			}
	}
	

	/**
	 * Opens the URI through the content resolver and decodes it; returns null when the file is
	 * missing or cannot be decoded, and closes the stream in every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Index 0 opens the gallery picker (request 2); index 1 opens the camera, which writes
			// to topimg.jpg (request 1).
			if (which == 0) {
				Intent xcIntent = new Intent(
						Intent.ACTION_PICK, null);
				xcIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(xcIntent, 2);
			} else if (which == 1) {
				Intent xjIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				xjIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Global.PICTURE + "/",
								"topimg.jpg")));
				startActivityForResult(xjIntent, 1);
			}
		}
	};

	@Override
	public void onAccessComplete(boolean ispublish, String result,
			VolleyError error, String flag) {
		if ("post".equals(flag)) {
			if (ResultUtil.getInstance().checkResult(result, this)) {
				try {
					ToastUtil.showMessage(this, "编辑成功!");
					// The update object carries only the record id, which is set when editing.
					EditShuttleVO vo = new EditShuttleVO();
					if(editVo != null){
						vo.setId(editVo.getId());
					}
					postDataUpdate(vo);
					finish();
				} catch (Exception e) {
				}
			}
		} else if ("del".equals(flag)) {
			if (ResultUtil.getInstance().checkResult(result, this)) {
				try {
					ToastUtil.showMessage(this, "删除成功!");
					postDataUpdate(editVo);
					finish();
				} catch (Exception e) {
				}
			}
		}
	}

}
