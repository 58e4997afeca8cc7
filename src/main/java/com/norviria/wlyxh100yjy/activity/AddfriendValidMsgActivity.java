/*
 * Shows the profile of a person picked from search results and sends them a friend request with an
 * optional note. initData must run before initView, because initView reads fields of vo straight
 * away; vo and source come from extras set by the launching screen. Tapping next posts friend_id,
 * source and remark under the flag "validMsg", and a successful reply closes the screen.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.AddFriendVO;

import java.util.HashMap;

/**
 * @ClassName: AddfriendValidMsgActivity.java
 * @Description: 发送添加好友的验证信息
 */
public class AddfriendValidMsgActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
    private MQuery mq;
    private AddFriendVO vo;
    private String source;

    @Override
    public void initData() {
        mq = new MQuery(this);
        vo = (AddFriendVO) getIntent().getSerializableExtra("AddFriendVO");
        source = getIntent().getStringExtra("source");
    }

    @Override
    public void initView() {
        mq.id(R.id.btn_titlemenu).visibility(View.GONE);
        mq.id(R.id.title_text).text("添加好友");
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_centre).text("");
        mq.id(R.id.next).clicked(this);
        // The last-login line appears only when the value is non-null, non-empty and not the
        // literal text "null"; otherwise the field is blanked.
        if (vo.getLastLoginDate() != null && !StringUtil.isEmpty(vo.getLastLoginDate()) && !vo.getLastLoginDate().trim().equals("null")) {
            mq.id(R.id.time).text(DateUtil.ago(vo.getLastLoginDate()) + "在线");
        } else {
            mq.id(R.id.time).text("");
        }
        if (vo.getNickName() == null) {
            mq.id(R.id.name).text("");
        } else {
            mq.id(R.id.name).text(vo.getNickName());
        }
        // Teacher takes precedence over parent; when neither flag is set, the position text is
        // left as the layout provides it.
        if (vo.isTeacher()) {
            mq.id(R.id.position).text("老师");
        } else if (vo.isPatriarch()) {
            mq.id(R.id.position).text("家长");
        }
        // The avatar address is the logged-in user's touxiang prefix followed by the target's
        // image path, with header_icon passed for both drawable arguments.
        String url = Setting.getInstance(AddfriendValidMsgActivity.this).getUser().getTouxiang() + vo.getTopImage();
        mq.id(R.id.img_head).image(url, R.drawable.header_icon, R.drawable.header_icon);
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addfriend_valid_msg);
    }

    /**
     * <p>用户单击事件统一处理</p>
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_info:
                // Opens the detail screen with the same vo and source, then finishes this one, so
                // going back from the detail screen skips it.
                WindowsUtil.getInstance().goInfoUserDetailActivity(this, vo, source);
                finish();
                break;
            case R.id.title_text:
                finish();
                break;
            case R.id.next:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("friend_id", vo.getUserId());
                // Forwarded exactly as received, so the server gets whatever the search screen
                // passed along, null included.
                params.put("source", source);
                // An empty note is replaced by the default request text. A note of only spaces is
                // not empty by this check and is sent as typed.
                if (TextUtils.isEmpty(mq.id(R.id.remark).getText().toString())) {
                    params.put("remark", "请求添加好友");
                } else {
                    params.put("remark", mq.id(R.id.remark).getText().toString());
                }

                // 工厂
                params = RequestUtil.parse(this, params);
                //网络请求
                mq.request().setFlag("validMsg").showDialog(false).setParams(params).byPost("http://api.example/app/friendReqAdd", this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("validMsg") && ResultUtil.getInstance().checkResult(object, this)) {
            finish();
        }
    }

}
