/*
 * Lets the user write either a class notice or a dynamic post with up to five images, then submits
 * it over HTTP. A boolean intent extra picks the layout and the mode, and that mode decides
 * validation, form fields and endpoint. Background work runs through UiThread tasks keyed by a
 * flag: runInThread does the slow part and runInUi handles its result for "init", "compressor" and
 * "post". Picked or captured images are compressed into a full file and a ".min" thumbnail, and
 * their paths and previews are kept in two parallel lists. On publish, the images go to OSS first,
 * then post() sends the form, and a successful response deletes the local files, pushes a
 * postDataUpdate and finishes.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.android.volley.VolleyError;
import com.norviria.mquery.FileUpload;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.XH100Application;
import com.norviria.wlyxh100yjy.adapter.SelectClassAdapter;
import com.norviria.wlyxh100yjy.adapter.UpPicAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.impl.OnAdapterStatListemer;
import com.norviria.wlyxh100yjy.util.BitmapCompressor;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.FileUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.AppEditText;
import com.norviria.wlyxh100yjy.vo.CircleVo;
import com.norviria.wlyxh100yjy.vo.MClassVo;
import com.norviria.wlyxh100yjy.vo.PublicNotiVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AddGroupMsgActivity extends BaseActivity implements
        View.OnClickListener, UiThread.UIThreadEvent, FileUpload.UploadListener, NetAccess.NetAccessListener {
    private AppEditText input;
    /**
     * Holds the paths of the compressed full-size images and stays index-aligned with bitmaps, so
     * every add and remove must touch both lists at the same position.
     */
    private List<String> list; //地址
    private List<Bitmap> bitmaps; //小图list
    private UpPicAdapter adapter;//小图片适配器
    private SelectClassAdapter selectClassAdapter;
    private MQuery mq;
    private File takeFile;
    /**
     * Only written by the text watcher, just before it trims characters past max_num.
     */
    private int selectionStart = 0;
    private int selectionEnd = 0;
    private ProgressDialog progressDialog;
    /**
     * Holds the object names sent to the server, in the same order as list; it is empty when no
     * images were attached.
     */
    private List<String> uploadResult; //上传返回的uri
    private List<MClassVo> classList;
    private OSSBucket bucket;
    private UserVO user;
    /**
     * Read once in createActivity; true means notice mode (title and class choice required, notice
     * endpoint), false means dynamic mode.
     */
    private boolean isPublicNotice;
    /**
     * Kept as fields so that onAccessComplete can still read the submitted content after the
     * request returns.
     */
    String content;
    String title;
    private AlertDialog.Builder chooiceDialog;
    /**
     * The character budget the counter view counts down from.
     */
    private static int max_num =  150;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        // Falls back to false when the extra is absent, so the dynamic layout is the default.
        isPublicNotice = getIntent().getBooleanExtra("isPublicNotice", false);
        if (isPublicNotice) {
            setContentView(R.layout.activity_addpublic_notice);
        } else {
            setContentView(R.layout.activity_addgroupmsg);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A camera capture can outlive this instance, so the target path is saved and restored;
        // otherwise a photo result with request code 1 would find takeFile null and show "error!".
        if (takeFile != null) {
            savedInstanceState.putString("filepath", takeFile.getAbsolutePath());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString returns null when no capture was pending, and then takeFile is left untouched.
        String file = savedInstanceState.getString("filepath");
        if (file != null) {
            takeFile = new File(file);
        }
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
        // The "init" flag runs runInThread and then runInUi; input, list, the adapters and bucket
        // stay null until that has finished.
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
        if (isPublicNotice) {//发布通知
            mq.id(R.id.layout_chooiceclass).visibility(View.VISIBLE);
            mq.id(R.id.edt_title).visibility(View.VISIBLE);
            mq.id(R.id.title_text).text("发布通知");
        } else {
            mq.id(R.id.layout_chooiceclass).visibility(View.GONE);
            mq.id(R.id.edt_title).visibility(View.GONE);
            mq.id(R.id.title_text).text("发布动态");
        }
        mq.id(R.id.btn_titlemenu).text("发布");

        // The title text also works as a back control through onClick.
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.btn_titlemenu).clicked(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This listener is only registered by runInUi, for a teacher in dynamic mode.
            case R.id.layout_classname:
                startActivity(new Intent(this, ChooiceClassActivity.class));
                break;
            case R.id.title_text:
                finish();
                break;
            case R.id.btn_titlemenu:
                // In notice mode the title must be non-empty and at least one class must be
                // selected; a classList that has not loaded yet counts as nothing selected.
                if (isPublicNotice) {
                    title = mq.id(R.id.edt_title).getText();
                    if (TextUtils.isEmpty(title)) {
                        ToastUtil.showMessage(this, R.string.tip_publicnoticetitle);
                        return;
                    }
                    boolean haschooice = false;
                    if (classList != null)
                    for (MClassVo vo : classList) {
                        if (vo.isSelect()) {
                            haschooice = true;
                            break;
                        }
                    }
                    if (!haschooice) {
                        ToastUtil.showMessage(this, "请选择班级!");
                        return;
                    }
                }

                content = input.getEmojiUtfText().toString();
                if (TextUtils.isEmpty(content)) {
                    if (isPublicNotice) {
                        ToastUtil.showMessage(this, R.string.tip_publicnotice);
                    } else {
                        ToastUtil.showMessage(this, R.string.tip_publicground);
                    }
                } else {
                    // With no images the form is sent at once; otherwise the "post" task uploads
                    // first, and runInUi calls post() only when that task returns true.
                    if (list == null || list.size() == 0) {
                        post();
                    } else {
                        UiThread.init(this).showDialog("上传图片中...", true)
                                .setFlag("post")
                                .start(this);
                    }
                }
                break;
        }
    }

    /**
     * Builds the form and picks the endpoint by mode and user type; every request reports to
     * onAccessComplete under its flag.
     */
    private void post() {
        if (uploadResult == null) {
            uploadResult = new ArrayList<>();
        }
        content = input.getEmojiUtfText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);

        if (isPublicNotice) {
            title = mq.id(R.id.edt_title).getText();
            params.put("title", title);
            /**
             * 图片逗号链接
             */
            StringBuffer sb = new StringBuffer();
            // Joins the names with commas and no trailing one, e.g. ["a.jpg","b.jpg"] gives
            // "a.jpg,b.jpg".
            if (uploadResult != null && uploadResult.size() != 0) {
                for (int i = 0; i < uploadResult.size(); i++) {
                    if (i == uploadResult.size() - 1) {
                        sb.append(uploadResult.get(i));
                    } else {
                        sb.append(uploadResult.get(i) + ",");
                    }
                }
            }
            params.put("images", sb.toString());

            // Each selected id gets a trailing comma and the last character is then cut, e.g. ids
            // 3 and 7 give "3,7," and then "3,7"; onClick has already made sure at least one class
            // is selected, so the string is never empty here.
            StringBuffer sb1 = new StringBuffer();
            for (MClassVo vo : classList) {
                if (vo.isSelect()) {
                    sb1.append(vo.getId() + ",");
                }
            }
            params.put("class_id", sb1.toString().substring(0, sb1.length() - 1));

            // The map returned by RequestUtil.parse replaces params and is what gets sent.
            params = RequestUtil.parse(this, params);
            mq.request().setFlag("publicnoti")
                    .setParams(params)
                    .showDialog("发布中...", true).
                    byPost("http://api.example/notice/submit", this);
        } else {
            // In dynamic mode each image is its own field, numbered from one: img_1, img_2 and so
            // on.
            if (uploadResult != null && uploadResult.size() != 0) {
                for (int i = 0; i < uploadResult.size(); i++) {
                    params.put("img_" + (i + 1), uploadResult.get(i));
                }
            }

            UserVO user = Setting.getInstance(this).getUser();
            // A teacher posts to the class held in Setting; any other user posts against the id
            // from getUsedChooice2 as babyId.
            if (user.isTeacherVersion()) { //老师版
                params.put("class_id", Setting.getInstance(this).getChooiceClass().getId() + "");
                params = RequestUtil.parse(this, params);

                mq.request().setFlag("savedata").setParams(params)
                        .showDialog("上传中...", true)
                        .byPost("http://api.example/classdynamic/submit", this);
            } else {
                params.put("babyId", Setting.getInstance(this).getUsedChooice2().getId() + "");
                params = RequestUtil.parse(this, params);

                mq.request().setFlag("savedata").setParams(params)
                        .showDialog("上传中...", true)
                        .byPost("http://api.example/dynamic/submit", this);
            }
        }
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        // Runs on the UiThread worker and does the setup of the views, lists, adapters and OSS
        // bucket that runInUi then wires up.
        if (flag.equals("init")) {
            input = (AppEditText) findViewById(R.id.edt_input);
            input.setMaxLenght(500);

            list = new ArrayList<String>();
            bitmaps = new ArrayList<Bitmap>();

            adapter = new UpPicAdapter(this);
            adapter.setData(bitmaps);

            selectClassAdapter = new SelectClassAdapter(this);
            user = Setting.getInstance(this).getUser();

            bucket = XH100Application.getOss().getOssBucket("xh100");
        } else if (flag.equals("compressor")) {
            // Several compressor tasks can run at once after a multi-pick, so the appends to the
            // shared lists happen under this lock; the null cleanup in runInUi takes the same
            // lock.
            synchronized (this){
                Uri uri = (Uri) obj;
                String path = FileUtil.getRealFilePath(this, uri);
                LogUtil.showlog("file path" + path);
                // Both outputs share one timestamp name: the full image at newpath and the
                // thumbnail at newpath + ".min". The "post" upload and the savedata cleanup both
                // depend on that suffix.
                String filename = "/temp" + System.currentTimeMillis() + ".img";

                String newpath = Global.PICTURE + filename;
                BitmapCompressor.compressImage(path, newpath, 1024, 2000, 2000);

                String minpicpath = Global.PICTURE + filename + ".min";
                BitmapCompressor.compressImage(path, minpicpath, 30, 300, 300);
                //压缩成小图
                Bitmap bitmap = null;
                try {
                    // The preview is looked up in the shared cache under the source path, so
                    // picking the same image twice reuses its decoded bitmap.
                    bitmap = NetAccess.mLruCache.get(path);
                } catch (Exception e) {
                    mq = new MQuery(getActivity());
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    // On a cache miss the source is decoded at reduced size and cached when the
                    // decode worked.
                    bitmap = BitmapCompressor.decodeSampledBitmapFromFile(path, 200, 200);

                    if (bitmap != null && NetAccess.mLruCache != null) {
                        NetAccess.mLruCache.put(path, bitmap);
                    }
                }

                //删除临时文件
                if (takeFile != null) {
                    // Removes whatever file the last camera capture wrote; for a gallery pick it
                    // is the file from an earlier capture, or nothing.
                    takeFile.delete();
                }

                if (list == null) {
                    list = new ArrayList<>();
                }

                if (bitmaps == null) {
                    bitmaps = new ArrayList<>();
                }

                list.add(newpath);
                bitmaps.add(bitmap);
                // A null bitmap has already been appended here. The compressor branch of runInUi
                // removes the entry holding the null bitmap from both lists when it sees null.
                return bitmap;
            }

        } else if (flag.equals("post")) {
            // A fresh list on every run, so a retry after a failure does not carry over the names
            // from the earlier attempt.
            uploadResult = new ArrayList<>();
            //上传fileUrl和fileNetUrl图片
            for (String path : list) {
                try {
                    // One random name serves both objects: the full image under "datu/" and the
                    // thumbnail under "xiaotu/", so the server needs just one name per image.
                    String filename = UUID.randomUUID().toString() + ".jpg";
                    uploadResult.add(filename);

                    OSSFile bigfFile = XH100Application.getOss()
                            .getOssFile(bucket, "datu/" + filename);
                    bigfFile.setUploadFilePath(path, "image/jpeg");
                    bigfFile.upload();

                    OSSFile minfFile = XH100Application.getOss()
                            .getOssFile(bucket, "xiaotu/" + filename);
                    minfFile.setUploadFilePath(path + ".min", "image/jpeg");
                    minfFile.upload();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The first failing image stops the loop; runInUi then shows the timeout tip
                    // and the form is not sent.
                    return false; //标识上传失败
                }
            }

            return true;
        }
        // Flags with no background work return null.
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("init")) {
            mq.id(R.id.gridview).adapter(adapter);
            mq.id(R.id.schoollist).adapter(selectClassAdapter);

            adapter.setOnRemoveListener(new OnAdapterStatListemer() {
                @Override
                public void onRemove(ViewGroup viewGroup, View view, int position) {
                    // Removing from both lists at the same position keeps paths and previews
                    // aligned.
                    list.remove(position);
                    bitmaps.remove(position);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onItemClick(ViewGroup viewGroup, View view, int position) {
                    // The grid shows one extra cell after the images, at position list.size(),
                    // which opens the source dialog unless five images are already attached.
                    if (position == list.size()) {//添加图片
                        if (list.size() != 5) {
                            chooiceDialog.show();
                        }
                    }
                }
            });

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                /**
                 * 判断edittext字符数量
                 */
                @Override
                public void afterTextChanged(Editable arg0) {
                    // Over the limit, the character just before the cursor is deleted, which fires
                    // this watcher again; otherwise the count shows what is left, e.g. 20
                    // characters gives 150 - 20 = 130.
                    int len = arg0.length();
                    if (len > max_num) {
                        selectionStart = input.getSelectionStart();
                        selectionEnd = input.getSelectionEnd();
                        arg0.delete(selectionStart - 1, selectionEnd);
                    } else {
                        mq.id(R.id.count).text((max_num - len) + "");
                    }
                }
            });

            // Item 0 opens the multi-picker and item 1 the camera; imgListener handles both.
            chooiceDialog = new AlertDialog.Builder(this).setTitle("请选择来源");
            chooiceDialog.setItems(new String[]{"相片", "拍照"}, imgListener)
                    .setNegativeButton("取消", null).create();

            //请求接口
            if (isPublicNotice && user.isTeacherVersion()) {
                HashMap<String, String> map = new HashMap<>();
                map = RequestUtil.parse(getActivity(), map);
                mq.request().setFlag("get").setParams(map).
                        byPost("http://api.example/class/list", this);
            } else {
                if (user.isTeacherVersion()) {
                    mq.id(R.id.layout_classname).clicked(this);
                    mq.id(R.id.layout_classname).visibility(View.VISIBLE);
                    mq.id(R.id.tv_classname).text(Setting.getInstance(getActivity()).getChooiceClass().getName());
                }
            }
        } else if (flag.equals("compressor")) {
            Bitmap bm = (Bitmap) obj;
            // A null result means the thumbnail decode failed after the null had already been
            // appended.
            if (bm == null) {
                ToastUtil.showMessage(this, "压缩失败，请重试！");
                synchronized (this) {
                    int idx = bitmaps.indexOf(null);
                    if (idx >= 0) {
                        list.remove(idx);
                        bitmaps.remove(idx);
                    }
                }
            } else {
                // On success the grid is refreshed so that the new preview shows.
                adapter.notifyDataSetChanged();
            }
        } else if (flag.equals("post")) {
            // The "post" task returns a Boolean for the upload outcome; anything else is ignored.
            if (obj instanceof Boolean) {
                Boolean bool = (Boolean) obj;
                if (bool != null && bool) {
                    post();
                } else {
                    ToastUtil.showMessage(this, R.string.tip_postpictimeout);
                }
            }
        }
    }

    public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                Intent xcIntent = new Intent(AddGroupMsgActivity.this, ChooicePicsActivity.class);
                // The picker may return only as many images as are still free, e.g. 2 attached
                // gives a maxcount of 3; its result comes back with request code 5.
                xcIntent.putExtra("maxcount", 5 - list.size());
                startActivityForResult(xcIntent, 5);
            } else if (which == 1) {
                if (Global.HASSDCARD) {
                    File dir = new File(Global.PICTURE);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    Intent xjIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to this timestamped file, whose path is kept in takeFile
                    // for onActivityResult and onSaveInstanceState.
                    takeFile = new File(Global.PICTURE + "/" + System.currentTimeMillis() + ".img");
                    xjIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeFile));
                    startActivityForResult(xjIntent, 1);
                } else {
                    ToastUtil.showMessage(getActivity(), "没有sdcard！");
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture is dropped without any change to the lists.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        try {
            if (requestCode == 1) {//拍照
                if (takeFile == null) {
                    ToastUtil.showMessage(this, "error!");
                } else {
                    // Builds mq if it does not exist yet before starting the compressor task.
                    if (mq == null) {
                        mq = new MQuery(this);
                    }
                    mq.uithread().showDialog("压缩图片中", false)
                            .setObject(Uri.fromFile(takeFile.getAbsoluteFile())).setFlag("compressor").start(this);
                }
            } else if (data != null) {
                if (requestCode == 2) {//相册
                    Uri uri = data.getData();
                    mq.uithread().showDialog("压缩图片中", false)
                            .setObject(uri).setFlag("compressor").start(this);
                } else if (requestCode == 5) {
                    // Each returned path starts its own compressor task, and only the last one
                    // shows the progress dialog; a missing file ends the loop and skips the paths
                    // after it.
                    List<String> list = data.getStringArrayListExtra("data");
                    for (int i = 0; i < list.size(); i++) {
                        String path = list.get(i);
                        File file = new File(path);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            UiThread th = mq.uithread().setObject(uri)
                                    .setFlag("compressor");
                            if (i == list.size() - 1) {
                                th.showDialog("压缩图片中", false);
                            }
                            th.start(this);
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(float progress) {
    }

    @Override
    public void onUploadEnd(boolean success, String object, Exception errorinfo) {
        progressDialog.dismiss();
        if (ResultUtil.getInstance().checkResult(object, this)) {
            for (String path : list) {
                File file = new File(path);
                if (file != null) {
                    file.delete();
                }
            }
            JSONObject obj = JSONObject.parseObject(object);
            uploadResult = JSONArray.parseArray(obj.getString("data"), String.class);
            post();
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError errorinfo, String flag) {
        try {
            if (flag.equals("savedata")) {
                // After a successful dynamic post, both the full image and its ".min" thumbnail
                // are deleted for each path.
                if (ResultUtil.getInstance().checkResult(object, this)) {
                    //删除本地生存的小图
                    if (list != null) {
                        for (String path : list) {
                            File file = new File(path);
                            if (file != null) {
                                file.delete();
                            }

                            File file1 = new File(path + ".min");
                            if (file1 != null) {
                                file1.delete();
                            }
                        }
                    }

                    // The CircleVo carries only the content; postDataUpdate hands it on before the
                    // screen closes.
                    CircleVo vo = new CircleVo();
                    vo.setContent(content);
                    postDataUpdate(vo);
                    finish();
                }
            } else if (flag.equals("publicnoti")) {
                if (ResultUtil.getInstance().checkResult(object, this)) {
                    ToastUtil.showMessage(this, "发布成功!");

                    PublicNotiVo vo = new PublicNotiVo();
                    postDataUpdate(vo);
                    finish();
                }
            } else if (flag.equals("get")) { //班级
                // The class list is parsed from the "data" field; when it is empty a dialog
                // explains this, and pressing OK closes the screen.
                JSONObject j = JSONObject.parseObject(object);
                classList = JSONObject.parseArray(j.getString("data"), MClassVo.class);

                if (classList == null || classList.size() == 0) {
                    DialogUtil.showOKDialog(this, "提示", "你还没有班级!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    selectClassAdapter.setData(classList);
                }
            }
        } catch (Exception e) { //接口解析失败
        }
    }

    @Override
    public boolean onDataUpdate(Object data) {
        if (data instanceof MClassVo) {
            // A class chosen elsewhere updates the label only for a teacher in dynamic mode; the
            // update is passed on to the base class in every case.
            if (!isPublicNotice && user.isTeacherVersion()) {
                MClassVo vo = (MClassVo) data;
                mq.id(R.id.tv_classname).text(vo.getName());
            }
        }
        return super.onDataUpdate(data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
