/*
 * Shows one circle post passed in the launching Intent under "data", with its author, text, age
 * and up to five thumbnails, then loads its comments and likes from the server. The user can like
 * or unlike, comment or reply, copy or delete their own comments, and delete their own post. Setup
 * runs in two steps through MQuery's UI-thread helper under the flag "init": runInThread reads the
 * stored user and settings and looks up views, then runInUi binds them and calls getData. Server
 * replies come back to onAccessComplete, which branches on the request flag. The CircleInfoVo kept
 * in info is shared by the comment, like and delete paths.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.CircleCommAdapter;
import com.norviria.wlyxh100yjy.api.DynamicApi;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.impl.OnSizeChangedListener;
import com.norviria.wlyxh100yjy.subclass.LikeSpannableBuilder;
import com.norviria.wlyxh100yjy.subclass.MyNormalTextClickListener;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.KeyboradUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.PopUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.AppEditText;
import com.norviria.wlyxh100yjy.view.AppImageView;
import com.norviria.wlyxh100yjy.view.AppLinearLayout;
import com.norviria.wlyxh100yjy.view.CircleMyDialog;
import com.norviria.wlyxh100yjy.vo.CircleCommVo;
import com.norviria.wlyxh100yjy.vo.CircleInfoVo;
import com.norviria.wlyxh100yjy.vo.CirclePraiseVo;
import com.norviria.wlyxh100yjy.vo.CircleVo;
import com.norviria.wlyxh100yjy.vo.DelDymVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class  DynamicInfoActivity extends BaseActivity implements UiThread.UIThreadEvent, View.OnClickListener,
        NetAccess.NetAccessListener, AdapterView.OnItemClickListener {
    /**
     * Shared MQuery helper used for view binding, image loading and POST requests.
     */
    private MQuery mq;
    /**
     * Post details parsed from the "get" reply. It stays null until that reply arrives, so sending
     * a comment and liking both check it first.
     */
    private CircleInfoVo info;
    /**
     * Post passed in the Intent. When it is null, runInUi shows a toast and closes the screen.
     */
    private CircleVo dynamicData;
    private CircleCommAdapter adapter;
    private ListView listview;
    /**
     * Sent as "isclass" with every request. It starts as the user's teacher flag, and getData may
     * set it to true.
     */
    private boolean isclass;
    private UserVO user;
    /**
     * Selected child. For non-teacher users its id is sent as busid, and liking or commenting
     * stops with a toast when it is null.
     */
    private UsedVo2 chooiceVo;
    /**
     * Id of the comment being replied to. 0 means a top-level comment.
     */
    private int comment_id;
    private AppEditText input;
    /**
     * Position of the last tapped comment. It is read again when an entry in the own-comment
     * dialog is picked.
     */
    private int listviewChooiceIndex;
    private boolean isClassCircle;
    private AppLinearLayout view;
    private CircleMyDialog dialog;
    private PopupWindow likePopWindow;
    /**
     * Recomputed by setLikes from the latest praise list. It picks the label colour and whether
     * the like row likes or unlikes.
     */
    private boolean isLiked;
    /**
     * Praise record id of the current user's like. postDisLike sends it, and it is 0 when the user
     * has not liked.
     */
    private int likeId;
    private TextView tv_like;
    /**
     * Six thumbnail slots filled by loadPics.
     */
    private AppImageView[] images;
    /**
     * Only inflates the layout. Views are looked up later, in the "init" step of runInThread.
     */
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dynamicinfo);

    }
    @Override
    public void initData() {
        mq=new MQuery(this);
        // The "init" flag ties this background step to its matching branch in runInUi.
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).text("动态详情");
        mq.id(R.id.title_text).clicked(this);
    }
    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        // Only "init" is handled. It fills the user, settings, view and adapter fields that
        // runInUi then binds, so those fields stay unset until this branch has run.
        if(flag.equals("init")){
            user= Setting.getInstance(this).getUser();
            chooiceVo= Setting.getInstance(getActivity()).getUsedChooice2();
            isClassCircle= Setting.getInstance(getActivity()).getIsClassCircle();
            view=(AppLinearLayout)findViewById(R.id.root);
            listview=(ListView)findViewById(R.id.listview);
            adapter=new CircleCommAdapter(this);
            // Null when the extra is missing; runInUi checks for this before using it.
            dynamicData=(CircleVo)getIntent().getSerializableExtra("data");
            isclass=user.isTeacherVersion();
            //动态图片
            images = new AppImageView[6];
            images[0] = (AppImageView) findViewById(R.id.image1);
            images[1] = (AppImageView) findViewById(R.id.image2);
            images[2] = (AppImageView) findViewById(R.id.image3);
            images[3] = (AppImageView) findViewById(R.id.image4);
            images[4] = (AppImageView) findViewById(R.id.image5);
            images[5] = (AppImageView) findViewById(R.id.image6);
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if(flag.equals("init")){
            // Without a post nothing else is set up; the screen just shows a toast and closes.
            if(dynamicData==null){
                ToastUtil.showMessage(this, "参数错误!");
                finish();
            }else {
                // Compares the new and old root heights. For example, h=1600 and oldh=1000 means
                // the layout grew, so the next send posts a top-level comment rather than a reply.
                view.setOnSizeChangedListener(new OnSizeChangedListener() {
                    @Override
                    public void onSizeChanged(int w, int h, int oldw, int oldh) {
                        LogUtil.showlog("onSizeChanged:" + h + "-" + oldh);
                        // layout grew (keyboard closed): reset the reply target
                        if (oldh < h) {
                            comment_id = 0;
                            input.setHint(getString(R.string.circle_hint_comm));
                        }
                    }
                });
                findViewById(R.id.layout_content_center).setVisibility(View.GONE);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(this);
                // The delete button appears only when the post's author id equals the signed-in
                // user's id.
                if (dynamicData.getUserId() == user.getUser_id()) {
                    findViewById(R.id.del).setVisibility(View.VISIBLE);
                    findViewById(R.id.del).setOnClickListener(this);
                } else {
                    findViewById(R.id.del).setVisibility(View.GONE);

                }
                // Both sections start hidden. The "get", "like" and "post" replies show them again
                // when their lists are non-empty.
                findViewById(R.id.layout_like).setVisibility(View.GONE);//不显示点赞列表
                findViewById(R.id.layout_comment).setVisibility(View.GONE);//不显示评论列表
                mq.id(R.id.line).visibility(View.GONE);
                mq.id(R.id.head).clicked(this);
                mq.id(R.id.name).clicked(this);
                mq.id(R.id.send_btn).clicked(this);
                mq.id(R.id.btn_comment).clicked(this);
                // The avatar URL is the user's touxiang prefix followed by the post's topimage
                // path. header_icon is the placeholder and the error image.
                String url = user.getTouxiang() + dynamicData.getTopimage();
                mq.id(R.id.head).image(url, R.drawable.header_icon, R.drawable.header_icon);

                mq.id(R.id.name).text(dynamicData.getName());
                mq.id(R.id.content).text(dynamicData.getContent());
                mq.id(R.id.time).text(StringUtil.ago(dynamicData.getCreateDate()));
                // The input box is used by the size listener, the send button, the reply path and
                // the comment row of the popup.
                input = (AppEditText) findViewById(R.id.chatcontent);
                input.setHint(getString(R.string.circle_hint_comm));
                // Thumbnails come from the Intent data at once, while comments and likes wait for
                // the request started by getData.
                loadPics();
                getData(dynamicData.getId());
            }
        }
    }

    /**
     * Requests the post's details; the reply is handled by the "get" branch of onAccessComplete.
     */
    private void   getData(int id){
        // Changes the field, not a local copy, so every later request also sends isclass=true. For
        // example, a parent in a class circle starts with isclass false and sends true from here
        // on.
        if(!isclass&&isClassCircle){
            isclass=true;
        }

        HashMap<String ,String > params=new HashMap<String ,String >();
        params.put("dynamicid",""+id);
        params.put("isclass",""+isclass);
        // RequestUtil.parse returns the map that is actually posted, so the original map is
        // replaced.
        params= RequestUtil.parse(this,params);
        mq.request().setFlag("get").setParams(params).byPost("http://api.example/dynamic/info",
                this);


    }

    /**
     * Likes the post. A teacher sends busid 0, and any other user sends the selected child's id or
     * stops with a toast.
     */
    private void postLike(int dym_id){
        int busid = 0;
        if(!user.isTeacherVersion()){
            if(chooiceVo!=null){
                busid = chooiceVo.getId();
            }else{
                ToastUtil.showMessage(this, "请选择宝贝！");
                return;
            }
        }
        DynamicApi.init(this, "like", new NetAccess.NetAccessListener() {
            @Override
            public void onAccessComplete(boolean isok, String json, VolleyError error, String flag) {
                // Handled by its own listener with the same steps as the "like" branch of
                // onAccessComplete. The reply's data is the whole updated praise list.
                if (flag.equals("like") && ResultUtil.getInstance().checkResult(json, DynamicInfoActivity.this)) {
                    com.alibaba.fastjson.JSONObject result = JSONObject.parseObject(json);
                    List<CirclePraiseVo> list = JSONObject.parseArray(result.getString("data"), CirclePraiseVo.class);
                    if (list == null || list.size() == 0) {
                        mq.id(R.id.layout_like).visibility(View.GONE);
                    } else {
                        mq.id(R.id.layout_like).visibility(View.VISIBLE);
                    }
                    setLikes(list);
                }
            }
        }).postLike(busid, dym_id, isclass, user.isTeacherVersion());
    }

    /**
     * Takes a praise record id (likeId), not a post id. It uses the flag "like" so the reply
     * refreshes the like list through onAccessComplete.
     */
    private void postDisLike(int id){
        HashMap<String ,String > params=new HashMap<String ,String >();
        params.put("praiseId",""+id);
        params.put("isclass",""+isclass);
        params= RequestUtil.parse(this,params);
        mq.request().setFlag("like").setParams(params).byPost("http://api.example/dynamin/delpraise",
                this);

    }
    /**
     * Maps the tapped thumbnail to the start index for the picture viewer. image1 and any id not
     * listed give 0; for example, tapping image3 opens the viewer at index 2.
     */
    private View.OnClickListener imageClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = 0;
            switch (v.getId()) {
                case R.id.image2:
                    index = 1;
                    break;
                case R.id.image3:
                    index = 2;
                    break;
                case R.id.image4:
                    index = 3;
                    break;
                case R.id.image5:
                    index = 4;
                    break;
            }
            AppImageView img = (AppImageView) v;
            // The tag is the full-size URL list that loadPics sets on each slot.
            ArrayList<String> list = (ArrayList<String>) img.getMytag();
            WindowsUtil.getInstance().goPicShowActivity(DynamicInfoActivity.this, list, index);
        }
    };

    /**
     * Sizes the slots, sets each one's visibility from the post's image fields, and builds the
     * full-size list used by the viewer.
     */
    private void loadPics() {
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                // Each slot is a square a third of the screen width less 85dp, minus 4dp. For
                // example, on a 1080px screen at 3x density: (1080-255)/3-12 = 263px.
                int myweidth = DensityUtil.getScreenSize(this).widthPixels - DensityUtil.dip2px(this, 85);
                myweidth = myweidth / 3 - DensityUtil.dip2px(this, 4);
                LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) images[i].getLayoutParams();
                newParams.width = myweidth;
                newParams.height = myweidth;
                images[i].setLayoutParams(newParams);
            }
        }
        // INVISIBLE keeps an empty slot's space in its row. GONE is used below to remove a whole
        // row of three.
        for (int i = 0; i < images.length; i++) {
            images[i].setVisibility(View.INVISIBLE);
        }
        String url = "";
        if (!TextUtils.isEmpty(dynamicData.getImg1())) {
            // Thumbnails use the user's xiaotu prefix, while the viewer list below uses the datu
            // prefix.
            url = user.getXiaotu() + dynamicData.getImg1();
            images[0].setVisibility(View.VISIBLE);
            mq.id(images[0]).image(url);

        } else {
            // With no first image, the first three slots are removed, even when img2 or img3 is
            // set and shown just below.
            images[0].setVisibility(View.GONE);
            images[1].setVisibility(View.GONE);
            images[2].setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dynamicData.getImg2())) {
            url = user.getXiaotu() + dynamicData.getImg2();
            images[1].setVisibility(View.VISIBLE);
            mq.id(images[1]).image(url);

        }
        if (!TextUtils.isEmpty(dynamicData.getImg3())) {
            url = user.getXiaotu() + dynamicData.getImg3();
            images[2].setVisibility(View.VISIBLE);
            mq.id(images[2]).image(url);

        }
        if (!TextUtils.isEmpty(dynamicData.getImg4())) {
            url = user.getXiaotu() + dynamicData.getImg4();
            images[3].setVisibility(View.VISIBLE);
            mq.id(images[3]).image(url);
            // img5 is checked only inside the img4 branch. When img4 is empty, slots four to six
            // are removed whatever img5 holds.
            if (!TextUtils.isEmpty(dynamicData.getImg5())) {
                url = user.getXiaotu() + dynamicData.getImg5();
                images[4].setVisibility(View.VISIBLE);
                mq.id(images[4]).image(url);
            }
        } else {
            images[3].setVisibility(View.GONE);
            images[4].setVisibility(View.GONE);
            images[5].setVisibility(View.GONE);
        }
        //图片查看
        ArrayList<String> list_big = new ArrayList<String>();
        if (!TextUtils.isEmpty(dynamicData.getImg1())) {
            url = user.getDatu() + dynamicData.getImg1();
            list_big.add(url);
        }
        if (!TextUtils.isEmpty(dynamicData.getImg2())) {
            url = user.getDatu() + dynamicData.getImg2();
            list_big.add(url);
        }
        if (!TextUtils.isEmpty(dynamicData.getImg3())) {
            url = user.getDatu() + dynamicData.getImg3();
            list_big.add(url);
        }
        if (!TextUtils.isEmpty(dynamicData.getImg4())) {
            url = user.getDatu() + dynamicData.getImg4();
            list_big.add(url);
        }
        if (!TextUtils.isEmpty(dynamicData.getImg5())) {
            url = user.getDatu() + dynamicData.getImg5();
            list_big.add(url);
        }

        // Only the first five slots get the click listener and the shared list as their tag.
        images[0].setOnClickListener(imageClick);
        images[0].setMytag(list_big);
        images[1].setOnClickListener(imageClick);
        images[1].setMytag(list_big);
        images[2].setOnClickListener(imageClick);
        images[2].setMytag(list_big);
        images[3].setOnClickListener(imageClick);
        images[3].setMytag(list_big);
        images[4].setOnClickListener(imageClick);
        images[4].setMytag(list_big);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head:
            case R.id.name:
                // Tapping your own avatar or name opens your own profile page. Tapping someone
                // else's opens that author's detail page.
                if(Setting.getInstance(this).getUser().getUser_id()==dynamicData.getUserId()){
                    startActivity(new Intent(this, InfoUserChangeActivity.class));
                }else{
                    WindowsUtil.getInstance().goInfoUserDetailActivity(this,dynamicData.getName(),dynamicData.getUserId(),dynamicData.getTopimage());
                }

                break;
            case R.id.title_text:
                finish();
                break;
            case R.id.send_btn:
                // Posts the text as a new comment, or as a reply when comment_id is set. It needs
                // non-empty text and loaded details.
                String content = input.getEmojiUtfText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showMessage(this, "请输入内容!");
                } else {
                    if (info != null && dynamicData != null) {
                        int busid = 0;
                        if(!user.isTeacherVersion()){
                            if(chooiceVo!=null){
                                busid = chooiceVo.getId();
                            }else{
                                ToastUtil.showMessage(getActivity(), "请选择宝贝!");
                                return;
                            }
                        }
                        DynamicApi.init(this, "post", new NetAccess.NetAccessListener() {
                            @Override
                            public void onAccessComplete(boolean isok, String json, VolleyError error, String flag) {
                                // On success it clears the box, closes the keyboard, and puts the
                                // returned list into info and the adapter in place of the old
                                // comments.
                                if (flag.equals("post") && ResultUtil.getInstance().checkResult(json, DynamicInfoActivity.this)) {
                                    mq.id(R.id.chatcontent).text("");
                                    KeyboradUtil.closeKeyboard(DynamicInfoActivity.this);
                                    com.alibaba.fastjson.JSONObject result = JSONObject.parseObject(json);
                                    List<CircleCommVo> comments = JSONObject.parseArray(result.getString("data"), CircleCommVo.class);
                                    if (comments == null || comments.size() == 0) {
                                        mq.id(R.id.layout_comment).visibility(View.GONE);
                                    } else {
                                        mq.id(R.id.layout_comment).visibility(View.VISIBLE);
                                    }
                                    info.setComment(comments);
                                    adapter.setData(info.getComment());
                                }
                            }
                        }).postComment(busid, dynamicData.getId(), comment_id, content, isclass, user.isTeacherVersion());
                    } else {
                        ToastUtil.showMessage(this, R.string.noloadend);
                    }
                }
                break;
            case R.id.del:
                // After the user confirms, the delete reply goes to this activity's
                // onAccessComplete under "delDym".
                DialogUtil.showYNDialog(getActivity(), "提示", "确认删除这条动态?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DynamicApi.init(getActivity(), "delDym", DynamicInfoActivity.this).delDynam(isclass, dynamicData.getId());
                    }
                }, null);

                break;
            case R.id.btn_comment:
                // The popup is built on the first tap and reused. Its like and comment rows send
                // their clicks back to this method.
                if(likePopWindow==null) {
                    likePopWindow = PopUtil.getLikePop(this);
                    likePopWindow.getContentView().findViewById(R.id.layout_like).setOnClickListener(this);
                    likePopWindow.getContentView().findViewById(R.id.layout_comm).setOnClickListener(this);
                    tv_like = (TextView) likePopWindow.getContentView().findViewById(R.id.tv_like);
                }
                // Red means the current user has already liked the post.
                if(isLiked){
                    tv_like.setTextColor(Color.RED);
                }else{
                    tv_like.setTextColor(Color.WHITE);
                }
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // The x position is the button's left edge plus its width minus 120dp. For
                // example, 900+60-360 = 600px at 3x density, on the same top line as the button.
                likePopWindow.showAtLocation(v,Gravity.NO_GRAVITY,location[0]-DensityUtil.dip2px(this,120)+v.getMeasuredWidth(),location[1]);
                break;
            case R.id.layout_like:
                likePopWindow.dismiss();
                // Unlikes by praise id when the user has already liked; otherwise likes, once the
                // details have loaded.
                if(isLiked){
                    postDisLike(likeId);
                }else{
                    if (info == null){
                        ToastUtil.showMessage(this, R.string.noloadend);
                        return;
                    }
                    postLike(info.getId());
                }

                break;
            case R.id.layout_comm:
                likePopWindow.dismiss();
                // Only opens the keyboard and leaves comment_id as it is.
                KeyboradUtil.showkeyboard(input);
                break;

        }


    }



    @Override
    public void onAccessComplete(boolean isok, String json, VolleyError error, String flag) {
        // Routes replies by flag: "get", "like", "delDym", or otherwise a comment id given as a
        // string by the comment delete.
        if(flag.equals("get")) {
            if(ResultUtil.getInstance().checkResult(json,this)) {
                try {
                    // A parse failure is printed and swallowed, and the screen keeps its hidden
                    // sections.
                    info = JSONObject.parseObject(JSONObject.parseObject(json).getString("data"), CircleInfoVo.class);
                if(info!=null){
                    List<CircleCommVo> comments=info.getComment();
                    if(comments==null||comments.size()==0){
                        mq.id(R.id.layout_comment).visibility(View.GONE);
                    }else{
                        mq.id(R.id.layout_comment).visibility(View.VISIBLE);
                    }
                    adapter.setData(info.getComment());

                    List<CirclePraiseVo> list=info.getPraise();
                    if(list==null||list.size()==0){
                        mq.id(R.id.layout_like).visibility(View.GONE);
                    }else{
                        mq.id(R.id.layout_like).visibility(View.VISIBLE);
                    }
                    setLikes(list);
                }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(flag.equals("like")){
            if(ResultUtil.getInstance().checkResult(json,this)) {
                com.alibaba.fastjson.JSONObject result = JSONObject.parseObject(json);
                List<CirclePraiseVo> list = JSONObject.parseArray(result.getString("data"), CirclePraiseVo.class);
                if(list==null||list.size()==0){
                    mq.id(R.id.layout_like).visibility(View.GONE);
                }else{
                    mq.id(R.id.layout_like).visibility(View.VISIBLE);
                }
                setLikes(list);
            }
        }else if(flag.equals("delDym")){
            // Sends a DelDymVo carrying the post id through postDataUpdate, then closes the
            // screen.
            if(ResultUtil.getInstance().checkResult(json, this)){
                DelDymVo vo=new DelDymVo();
                vo.setDymid(dynamicData.getId());
                postDataUpdate(vo);
                finish();
            }
        }else{
            try {
                if(ResultUtil.getInstance().checkResult(json,this)) {
                    // Here the flag is the deleted comment's id. For example, "42" removes comment
                    // 42 from info's list. A flag that is not a number throws, and the exception
                    // is caught below.
                    int id=Integer.parseInt(flag);
                    List<CircleCommVo> list=info.getComment();
                    CircleCommVo delvo=null;
                    // Checks every entry, so the last one with a matching id is removed.
                    for(CircleCommVo vo:list){
                        if(vo.getId()==id){
                            delvo=vo;
                        }
                    }
                    if(delvo!=null){
                        list.remove(delvo);
                    }
                    if(list==null||list.size()==0){
                        mq.id(R.id.layout_comment).visibility(View.GONE);
                    }else{
                        mq.id(R.id.layout_comment).visibility(View.VISIBLE);
                    }
                    // Only notifies the adapter; the list was changed in place.
                    adapter.notifyDataSetChanged();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the likers' nick names as clickable text, then works out whether the current user is
     * among them.
     */
    private void setLikes(List<CirclePraiseVo> list){
        TextView textViewlike=(TextView)mq.id(R.id.like).getView();
        final List<CirclePraiseVo> users=list!=null?list:new ArrayList<CirclePraiseVo>();
        // A null list is treated as empty. An empty list gives no names and
        // leaves isLiked false.
        String[] likeNames=new String[users.size()];
        for(int i=0;i<users.size();i++){
            CirclePraiseVo vo=users.get(i);
            likeNames[i]=vo.getNick_name();
        }

        // The link movement method is needed for the clickable spans to receive taps.
        textViewlike.setMovementMethod(LinkMovementMethod.getInstance());
        textViewlike.setText(LikeSpannableBuilder.addLikeClickablePart(this, likeNames, false, new MyNormalTextClickListener() {
            @Override
            public void onNormalTextClicked(View v, int position) {
            }

            @Override
            public void onClickableTextClicked(View v, int position) {
                LogUtil.showlog("index:" + position);
                // The position indexes the same list used to build the names, captured here as
                // final.
                CirclePraiseVo likevo = users.get(position);

                if(Setting.getInstance(DynamicInfoActivity.this).getUser().getUser_id()==likevo.getUserId()){
                    //点赞人是用户自己，跳转到本人资料页
                    startActivity(new Intent(DynamicInfoActivity.this, InfoUserChangeActivity.class));

                }else {
                    // Passes an empty avatar path, since the praise record supplies only a nick
                    // name and user id here.
                    WindowsUtil.getInstance().goInfoUserDetailActivity(DynamicInfoActivity.this,likevo.getNick_name(),likevo.getUserId(),"");
                }

            }

        }));

        // Reset before the scan so a list without the current user clears an earlier like. If the
        // user appears more than once, the last match gives likeId.
        isLiked=false;
        likeId=0;
        for(CirclePraiseVo vo:users){
            if(vo.getUserId()==user.getUser_id()){
                isLiked=true;
                likeId=vo.getId();
            }
        }
    }

    /**
     * Handles taps from two sources: the comment list and the option list in CircleMyDialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent==listview) {
            listviewChooiceIndex = position;
            CircleCommVo vo = info.getComment().get(listviewChooiceIndex);
            UserVO uvo = Setting.getInstance(this).getUser();
            // Tapping your own comment opens the copy/delete dialog. Tapping someone else's
            // comment makes it the reply target and sets the hint to the reply prefix plus their
            // nick name and a colon.
            if (vo.getUser_id() == uvo.getUser_id()) {
                if (dialog == null) {
                    dialog = new CircleMyDialog(this);
                }
                dialog.show(this);
            } else {
                KeyboradUtil.showkeyboard(input);
                comment_id = vo.getId();
                input.setHint(getString(R.string.circle_hint_replyto) + vo.getNick_name() + ":");
            }
        }else{
            // The dialog's choice applies to the comment stored in listviewChooiceIndex, not to
            // this position.
            dialog.dismiss();
            CircleCommVo vo = info.getComment().get(listviewChooiceIndex);
            switch (position){
                // Position 0 copies the comment text to the clipboard, using the older
                // android.text ClipboardManager.
                case 0:
                    ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(vo.getContent());
                    break;
                case 1:
                    HashMap<String ,String > params=new HashMap<String ,String >();
                    params.put("commid",""+vo.getId());
                    params.put("isclass",""+isclass);
                    params= RequestUtil.parse(this,params);
                    // Uses the comment id as the request flag, so the reply reaches the last
                    // branch of onAccessComplete, which removes that comment.
                    mq.request().setFlag(""+vo.getId()).setParams(params).byPost("http://api.example/dynamic/delcom",
                            this);
                    break;
            }

        }
    }
}
