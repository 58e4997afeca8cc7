/*
 * Shows another user's profile and offers call, message or add-friend actions depending on the
 * relationship. The caller passes a ClassInfoVo from the class directory, an AddFriendVO, or plain
 * id, name, topImg and source extras. initData works out the target id and starts a background
 * step that posts the profile request. onAccessComplete parses the reply into vo, then fills in
 * the screen and sets which buttons are visible. The button handlers read vo, which is set only by
 * that reply.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.AddFriendVO;
import com.norviria.wlyxh100yjy.vo.ClassInfoVo;
import com.norviria.wlyxh100yjy.vo.UserDetailVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;

public class InfoUserDetailActivity extends BaseActivity implements
        UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener {
    private MQuery mq;
    /**
     * Holds the profile parsed from the server reply; it is set only in onAccessComplete.
     */
    private UserDetailVO vo;
    private AddFriendVO addFriendVo;
    private ClassInfoVo classInfoVo;
    private String topImage;
    /**
     * Holds the target user id, which is -1 when there is neither a ClassInfoVo nor an "id" extra.
     */
    private int userId;
    /**
     * Passed on to the add-friend screen; it is set to "1" when the friend record is built from
     * plain extras.
     */
    private String source;
    private String name;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_userdetail);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);

        addFriendVo = (AddFriendVO) getIntent().getSerializableExtra(
                "AddFriendVO");
        classInfoVo = (ClassInfoVo) getIntent().getSerializableExtra(
                "ClassInfoVo");
        topImage = getIntent().getStringExtra("topImg");
        source = getIntent().getStringExtra("source");
        name = getIntent().getStringExtra("name");

        // Only class-directory entries show the real-name line, which is filled in later from the
        // relation.
        if (classInfoVo != null) {// 班级通讯录传来
            userId = classInfoVo.getApp_user_id();
            mq.id(R.id.truename).visibility(View.VISIBLE);
        } else {
            userId = getIntent().getIntExtra("id", -1);
            mq.id(R.id.truename).visibility(View.GONE);
        }
        // The request is built in runInThread under flag "init".
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_text).text("用户资料");
        mq.id(R.id.btn_addfriend).clicked(this);
        mq.id(R.id.call).clicked(this);
        mq.id(R.id.send_msg).clicked(this);
    }

    @Override
    public Object runInThread(String flag, Object obj,
                              com.norviria.mquery.UiThread.Publisher publisher) {
        if (flag.equals("init")) {
            HashMap<String, String> map = new HashMap<String, String>();
            // An AddFriendVO's id takes precedence over userId.
            if (addFriendVo == null) {
                map.put("user_id", String.valueOf(userId));
            } else {
                map.put("user_id", addFriendVo.getUserId());
            }
            // Teacher accounts send babyId "0"; other accounts send the id of the currently chosen
            // child.
            if (Setting.getInstance(this).getUser().isTeacherVersion()) {
                map.put("babyId", "0");
            } else
                map.put("babyId", Setting.getInstance(this).getUsedChooice2()
                        .getId() + "");

            map = RequestUtil.parse(this, map);
            // The reply is handled in onAccessComplete under flag "info".
            mq.request().setFlag("info").setParams(map)
                    .byPost("http://api.example/app/loadDetail", this);
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish,
                        float progress) {
        if (flag.equals("init")) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_msg:
                // Opens a chat keyed by the other user's mobile number, then closes this screen.
                WindowsUtil.getInstance().goChatActivity(this, vo.getMobile(),
                        vo.getName(), vo.getTop_img());
                finish();
                break;
            case R.id.call:
                if ((vo.getMobile() == null) || (vo.getMobile().length() == 0)) {
                    ToastUtil.showMessage(this, "电话号码不合法");
                    return;
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + vo.getMobile()));
                    startActivity(intent);
                }
                break;
            case R.id.btn_addfriend:
                try {
                    // Builds the friend record from class-directory data; teachers get the teacher
                    // flag and everyone else gets the parent flag.
                    if (addFriendVo == null && classInfoVo != null) {// 从班级通讯录进入
                        addFriendVo = new AddFriendVO();
                        addFriendVo.setNickName(classInfoVo.getName());
                        addFriendVo.setLastLoginDate(vo.getLoginDate());
                        if (classInfoVo.isIsteacher()) {
                            addFriendVo.setTeacher(true);
                            addFriendVo.setPatriarch(false);
                        } else {
                            addFriendVo.setTeacher(false);
                            addFriendVo.setPatriarch(true);
                        }
                        addFriendVo.setTopImage(classInfoVo.getTop_image());
                        addFriendVo.setUserId(String.valueOf(classInfoVo
                                .getApp_user_id()));
                    } else if (addFriendVo == null && classInfoVo == null) {
                        addFriendVo = new AddFriendVO();
                        addFriendVo.setNickName(name);
                        addFriendVo.setUserId(String.valueOf(userId));
                        if (topImage == null) {
                            addFriendVo.setTopImage(vo.getTop_img());
                        } else {
                            addFriendVo.setTopImage(topImage);
                        }

                        source = "1";
                    }
                    UserVO user = Setting.getInstance(getActivity()).getUser();
                    // Blocks adding oneself by comparing the target id, parsed with -1 as the
                    // default, against the signed-in user's id.
                    if (StringUtil
                            .string2int(addFriendVo.getUserId(), -1) == user
                            .getUser_id()) {
                        ToastUtil.showMessage(getActivity(), "不能添加自己为好友！");
                        return;
                    }
                    WindowsUtil.getInstance().goAddfriendValidMsgActivity(this,
                            addFriendVo, source);
                    finish();
                } catch (Exception e) {
                }

                break;
            case R.id.title_text:
                finish();
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        if (flag.equals("info")) {
            // checkResult judges the reply; on failure the screen keeps its initial state.
            boolean b = ResultUtil.getInstance().checkResult(object, this);
            try {
                if (b) {
                    vo = JSONArray.parseObject(
                            JSONObject.parseObject(object).getString("data"),
                            UserDetailVO.class);
                    // The avatar URL is the signed-in user's base image path followed by the
                    // target's image name.
                    String url = Setting.getInstance(this).getUser()
                            .getTouxiang();
                    String urlTwo = vo.getTop_img();
                    String str = url + urlTwo;
                    mq.id(R.id.img_head).image(str, R.drawable.header_icon,
                            R.drawable.header_icon);

                    mq.id(R.id.name).text(vo.getName());
                    if (classInfoVo != null) {
                        String s = classInfoVo.getRelation();
                        // Example: a relation containing "家长" shows "Name的家长", and any other
                        // relation, such as "老师", shows "Name(老师)".
                        if (s.indexOf("家长") != -1) {
                            s = "的家长";
                            mq.id(R.id.truename).text(classInfoVo.getName() + s);
                        } else
                            mq.id(R.id.truename).text(
                                    classInfoVo.getName()
                                            + "(" + classInfoVo.getRelation()
                                            + ")");
                    }
                    String mobile = vo.getMobile() == null ? "" : vo.getMobile();
                    StringBuilder sb = new StringBuilder(mobile);
                    // Example: "13812345678" becomes "138-12345678" after the first insert and
                    // "138-1234-5678" after the second, because the second offset counts the first
                    // dash. Numbers shorter than 7 characters are shown as they are.
                    if (mobile.length() >= 7) {
                        sb.insert(3, "-");
                        sb.insert(8, "-");
                    }
                    mq.id(R.id.phone).text(sb.toString());

                    // Friends get call and message buttons; others get add-friend, plus a green
                    // call button only when the server allows the number to be shown.
                    if (vo.isIs_friend()) {
                        mq.id(R.id.btn_addfriend).visibility(View.GONE);
                        mq.id(R.id.call).visibility(View.VISIBLE);
                        mq.id(R.id.send_msg).visibility(View.VISIBLE);
                    } else {
                        if (vo.isShowMobile()) {
                            mq.id(R.id.call).visibility(View.VISIBLE);
                            mq.id(R.id.call).background(
                                    getResources().getDrawable(
                                            R.drawable.btn_green_msg));
                            mq.id(R.id.call).textColor(Color.WHITE);
                        } else
                            mq.id(R.id.call).visibility(View.GONE);
                        mq.id(R.id.send_msg).visibility(View.GONE);
                        mq.id(R.id.btn_addfriend).visibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
            }

        }
    }
}
