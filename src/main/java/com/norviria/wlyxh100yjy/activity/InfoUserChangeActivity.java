/*
 * Lets the signed-in user change their nickname and avatar, then saves both to the server and to
 * the local user record. Tapping the head image opens a chooser, and an image from the gallery or
 * camera goes through the system crop screen and lands in photo as a 100x100 Bitmap. Submit starts
 * a background step that works only when photo is set: it writes the image to a UUID-named JPEG
 * and uploads it to the OSS bucket. Back on the UI thread the local file is deleted and post() is
 * called. post() checks the input and sends the nickname and image name, and onAccessComplete
 * stores the reply and closes the screen.
 */
package com.norviria.wlyxh100yjy.activity;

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
import com.norviria.wlyxh100yjy.view.AppEditText;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class InfoUserChangeActivity extends BaseActivity implements View.OnClickListener,
        NetAccess.NetAccessListener, UiThread.UIThreadEvent {
    private MQuery mq;
    private AlertDialog.Builder chooiceDialog;
    private UserVO vo;
    /**
     * Holds the cropped avatar from request code 3; it stays null until a crop returns, and null
     * means the avatar is unchanged.
     */
    private Bitmap photo = null;
    private AppEditText edt;
    private OSSBucket bucket;// 上传头像用的OSS bucket
    /**
     * Holds the nickname read in post(); it is copied into the user record only after the server
     * accepts the change.
     */
    private String name;
    /**
     * Holds the random avatar name set in runInThread and read by runInUi and post(); it is both
     * the local file name and the key suffix under "touxiang/".
     */
    private String filename;


    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_userchange);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
        // Holds the local copy of the user; edits are written into it only on a successful reply.
        vo = Setting.getInstance(this).getUser();

        chooiceDialog = new AlertDialog.Builder(this).setTitle("请选择来源");
        // Item 0 is the gallery and item 1 the camera, matching the which values handled in
        // imgListener.
        chooiceDialog.setItems(new String[]{"相片", "拍照"}, imgListener).setNegativeButton(
                "取消", null).create();
        bucket = XH100Application.getOss().getOssBucket("xh100");
        edt = (AppEditText) this.findViewById(R.id.name_edit);
        // The custom edit text limits the nickname to 11 characters.
        edt.setMaxLenght(11);

    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).text(R.string.title_editinfo);
        mq.id(R.id.btn_titlemenu).text(R.string.title_ok);
        mq.id(R.id.name_edit).text(vo.getNikename());


        // The avatar URL is the user's base image path followed by the stored image name, both
        // from the saved user record.
        String url = vo.getTouxiang() + vo.getTopimage();
        mq.id(R.id.img_head).image(url, R.drawable.header_icon, R.drawable.header_icon);


        // The title menu is hidden, so submitBtn is the only save control on this screen.
        mq.id(R.id.btn_titlemenu).visibility(View.GONE);
        mq.id(R.id.img_head).clicked(this);
        mq.id(R.id.submitBtn).clicked(this);
        mq.id(R.id.title_text).clicked(this);

    }

    /**
     * Starts the chosen image source; the result comes back to onActivityResult with request code
     * 2 for the gallery and 1 for the camera.
     */
    public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                Intent xcIntent = new Intent("android.intent.action.PICK", null);
                xcIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(xcIntent, 2);
            } else if (which == 1) {
                Intent xjIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full picture to this fixed file, and onActivityResult
                // reopens that file for cropping.
                xjIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Global.PICTURE + "/", "topimg1.jpg")));
                startActivityForResult(xjIntent, 1);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_head:
                chooiceDialog.show();
                break;
            case R.id.submitBtn:
                // The upload runs off the UI thread under flag "post"; runInThread and runInUi
                // handle it, and post() is reached only from runInUi.
                UiThread.init(this)
                        .setFlag("post")
                        .start(this);

                break;
            case R.id.title_text:
                finish();
                break;
        }
    }

    /**
     * Validates and sends the profile change. Example: with photo null and an unchanged nickname
     * nothing is sent; with photo null and a new nickname the old image name is sent again as
     * topimage.
     */
    private void post() {
        try {

            name = edt.getEmojiUtfText().toString();

            if (TextUtils.isEmpty(name)) {
                ToastUtil.showMessage(this, "昵称不能给空!");
            } else {
                // Keeps the equals check below from throwing a NullPointerException when the
                // stored nickname is missing.
                if (vo.getNikename() == null) {
                    vo.setNikename("");
                }
                if (photo == null && vo.getNikename().equals(name)) {

                    ToastUtil.showMessage(this, "请先更改再提交！");
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("nick", name);
                    if (photo == null) {
                        map.put("topimage", vo.getTopimage());
                    } else {
                        map.put("topimage", filename);
                    }

                    // RequestUtil.parse returns the map that is actually posted, so the
                    // reassignment is needed.
                    map = RequestUtil.parse(this, map);

                    // A dialog shows while saving, and the result arrives in onAccessComplete
                    // under the flag "setuUsed".
                    mq.request().showDialog("正在保存...", true)
                            .setFlag("setuUsed")
                            .setParams(map)
                            .byPost("http://api.example/user/nick", this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        if (flag.equals("post")) {
            // With no new avatar nothing is uploaded; returning true lets runInUi go straight to
            // post().
            if (photo == null)
                return true;// 没有新头像, 只改昵称
            try {
                // A fresh UUID for each upload gives every avatar its own object key.
                filename = UUID.randomUUID()
                        .toString() + ".jpg";
                String path = Global.PICTURE + File.separator + filename;

                PhotoEditor.saveBitmap2file(photo,
                        new File(path));
                OSSFile bigfFile = XH100Application.getOss()
                        .getOssFile(bucket, "touxiang/" + filename);
                bigfFile.setUploadFilePath(path, "image/jpeg");
                bigfFile.upload();
            } catch (Exception e) {
                // Any failure while saving or uploading returns false, and runInUi turns that into
                // an upload-failed toast.
                return false;
            }
            return true;
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("post")) {
            File file = new File(Global.PICTURE
                    + File.separator
                    + filename);
            // The local JPEG is removed whatever the result, since the next submit writes a new
            // UUID-named file.
            file.delete();// 删除图片
            if (obj instanceof Boolean) {
                Boolean bool = (Boolean) obj;
                if (bool != null && bool) {
                    post();
                } else {
                    ToastUtil.showMessage(this, "上传失败!");
                }
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Result code 0 is RESULT_CANCELED, so a dismissed picker, camera or crop screen does
        // nothing.
        if (resultCode == 0) {
            return;
        }
        // This is checked before the null-data guard because the camera writes to the EXTRA_OUTPUT
        // file, so the returned Intent is not needed.
        if (requestCode == 1) {// 相机
            File picture = new File(Global.PICTURE + "/topimg1.jpg");// 文件保存路径
            startPhotoZoom(Uri.fromFile(picture));
        }
        if (data == null) {
            return;
        }
        if (requestCode == 2) {
            startPhotoZoom(data.getData());
        }
        if (requestCode == 3) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // 取出裁剪后的图片并显示
                try {
                    photo = extras.getParcelable("data");
                    mq.id(R.id.img_head).image(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // This is reached only for the crop result.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 调用系统的裁剪功能
     */
    public void startPhotoZoom(Uri uri) {
        // With return-data true, the square 100x100 crop comes back as a Bitmap in the "data"
        // extra, which is read under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        if (flag.equals("setuUsed")) {
            // checkResult judges success from the reply text; on failure nothing in the user
            // record changes and the screen stays open.
            boolean b = ResultUtil.getInstance()
                    .checkResult(object, this);
            try {
                if (b) {
                    // The reply's "data" field becomes the stored image name, whether or not a new
                    // avatar was uploaded.
                    vo.setTopimage(JSONObject.parseObject(object)
                            .getString("data"));
                    vo.setNikename(name);
                    Setting.getInstance(this).setUser(vo);
                    postDataUpdate(vo);// 用户信息更新成功，推送事件
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as PNG at quality 100 into the same fixed file the camera uses,
     * overwriting it; a failure to create the file is ignored and the stream is opened anyway.
     */
    public void saveMyBitmap(Bitmap mBitmap) {
        File f = new File(Global.PICTURE + "/topimg1.jpg");
        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
