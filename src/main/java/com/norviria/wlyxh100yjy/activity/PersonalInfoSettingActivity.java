/*
 * Edits the name, SIM number and head image of a UsedVO, taken from the "data" extra or, if that
 * is absent, from the stored current choice. Changing the head image follows a chain of results: a
 * source dialog leads to the gallery (request 2) or the camera (request 1), and both then go
 * through startPhotoZoom's crop (request 3). The cropped bitmap is kept in photo and shown on
 * screen. The confirm button checks both fields, sends nothing when nothing changed, and otherwise
 * posts the IMEI, name, SIM and encoded photo with flag "setuUsed". On success the response's
 * topimg and the entered fields are written back to vo, postDataUpdate is called with it, and the
 * screen closes.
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
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.PhotoEditor;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.UsedVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 个人信息
 */
public class PersonalInfoSettingActivity extends BaseActivity implements View.OnClickListener,NetAccess.NetAccessListener {
    private MQuery mq;
    private UsedVO vo;
    /**
     * Stays null until a crop returns a bitmap. Null means the head image is unchanged, which
     * counts in the no-change check and sends an empty used_topimg.
     */
    private Bitmap photo = null;
    /**
     * The builder is created once in initData and reused; calling show on it builds a new dialog
     * each time.
     */
    private AlertDialog.Builder chooiceDialog;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.personal_infosetting);
    }

    @Override
    public void initData() {
        mq = new MQuery(this, true);
        vo = (UsedVO) getIntent().getSerializableExtra("data");

        // Falls back to the stored current choice when the screen is opened without a "data"
        // extra.
        if (vo == null)
            vo = Setting.getInstance(this).getUsedChooice();
        chooiceDialog = new AlertDialog.Builder(this)
                .setTitle("请选择来源");
        // The order matters: index 0 (album) and index 1 (camera) are the which values that
        // imgListener checks.
        String[] chooiceStr = {"相片", "拍照"};
        chooiceDialog.setItems(chooiceStr, imgListener).setNegativeButton("取消", null).create();
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).text(R.string.title_myinfo);
        mq.id(R.id.btn_titlemenu).text(R.string.title_ok);
        mq.id(R.id.name_edit).text(vo.getName());
        mq.id(R.id.sim_num).text(vo.getMobile());
        mq.id(R.id.imei).text(vo.getImei());
        //touxiang
        String s = Setting.getInstance(this).getUser().getTouxiang() + vo.getTopImg();
        mq.id(R.id.img_head).image(s, R.drawable.header_baby, R.drawable.header_baby);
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
            case R.id.btn_titlemenu://确定
                String name = mq.id(R.id.name_edit).getText();
                String sim = mq.id(R.id.sim_num).getText();
                // Name is checked before SIM, so only one message is shown even when both fields
                // are empty.
                if (TextUtils.isEmpty(name))
                    ToastUtil.showMessage(this, "姓名不能给空!");
                else if (TextUtils.isEmpty(sim))
                    ToastUtil.showMessage(this, "手表号码不能为空!");
                else {
                    // Nothing is sent only when there is no new photo and both texts equal the
                    // vo's values. For example, editing just the name to a new value still
                    // submits, with used_topimg left empty.
                    if (photo == null && vo.getName().equals(name) && vo.getMobile().equals(sim)) {
                        // 没有修改，不提交
                    } else {

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("imei", vo.getImei());
                        map.put("used_name", mq.id(R.id.name_edit).getText());
                        map.put("sim_number", mq.id(R.id.sim_num).getText());


                        // An empty used_topimg is sent when no new image was cropped.
                        if (photo == null)
                            map.put("used_topimg", "");
                        else {
                            map.put("used_topimg", PhotoEditor.bitmaptoString(photo));
                        }
                        map = RequestUtil.parse(this, map);
                        // The flag "setuUsed" is what onAccessComplete matches, so the two must
                        // stay spelled the same.
                        mq.request().showDialog("正在保存...", true).setFlag("setuUsed").setParams(map).byPost("http://api.example/app/setUsed2", this);
                    }
                }
                break;
            case R.id.btn_change_head:
                chooiceDialog.show();
                break;
        }
    }

    /**
     * Starts the gallery picker with request code 2 or the camera with request code 1.
     * onActivityResult relies on these codes to choose how to read the image.
     */
    public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {//相册获取图片
                Intent xcIntent = new Intent(Intent.ACTION_PICK, null);
                xcIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(xcIntent, 2);
            } else if (which == 1) {//拍照获取
                Intent xjIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes the full image to topimg.jpg under Global.PICTURE, the same
                // path the request-1 branch of onActivityResult reads back.
                xjIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Global.PICTURE + "/", "topimg.jpg")));
                startActivityForResult(xjIntent, 1);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling at any step returns at once, so photo keeps its previous value.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        //拍照
        if (requestCode == 1) {
            // This branch runs before the null check on data because the camera image is read from
            // the file rather than from the returned intent.
            File picture = new File(Global.PICTURE + "/topimg.jpg");
            startPhotoZoom(Uri.fromFile(picture));
        }
        //  处理结果
        if (data == null) {
            return;
        }
        // 读取相册缩放图片
        if (requestCode == 2) {
            // The gallery returns the chosen image's Uri in data, which is passed on for cropping.
            startPhotoZoom(data.getData());
        }
        //裁剪图片
        if (requestCode == 3) {

            Bundle extras = data.getExtras();
            if (extras != null) {
                try {
                    // The crop was asked for return-data, so the 100×100 bitmap comes back in the
                    // extras under "data".
                    photo = (Bitmap) extras.getParcelable("data");
                    mq.id(R.id.img_head).image(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Asks the crop activity for a square 1:1 crop scaled to 100×100 pixels and returned inline in
     * the result intent. The result arrives under request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Writes the bitmap as PNG at quality 100 to imgtop.jpg under Global.PICTURE, a different file
     * from the camera's topimg.jpg. Failures are only logged or ignored.
     */
    public void saveMyBitmap(Bitmap mBitmap) {
        File f = new File(Global.PICTURE + "/imgtop.jpg");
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

    @Override
    public void onAccessComplete(boolean success, String jsonStr,
                                 VolleyError error, String flag) {
        if (flag.equals("setuUsed")) {
            // The server's new topimg path goes into vo, and the name and SIM are read again from
            // the fields that were sent. postDataUpdate and finish run only if none of these steps
            // throws.
            if (ResultUtil.getInstance().checkResult(jsonStr, this)) {
                try {
                    JSONObject json = JSONObject.parseObject(jsonStr).getJSONObject("data");
                    vo.setTopImg(json.getString("topimg"));
                    vo.setName(mq.id(R.id.name_edit).getText());
                    vo.setMobile(mq.id(R.id.sim_num).getText());
                    postDataUpdate(vo);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
