/*
 * Shows a single incoming friend request and lets the user refuse or accept it. Both buttons post
 * the request id to the same edit endpoint, with state "2" to refuse and "1" to accept. Each uses
 * its own flag so onAccessComplete can tell the replies apart. A successful refusal just closes
 * the screen. A successful accept first passes vo to ClassConcrete.postDataUpdate and then closes.
 * The new-friends list reloads on resume, so it picks up either outcome.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.AddFriendManageVO;

import java.util.HashMap;

/**
 * @ClassName: AddfriendValidationActivity.java
 * @Description: 好友请求验证
 */
public class AddfriendValidationActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
    private MQuery mq;
    private AddFriendManageVO vo;

    @Override
    public void initData() {
        mq = new MQuery(this);
        vo = (AddFriendManageVO) getIntent().getSerializableExtra("AddFriendManageVO");
    }

    @Override
    public void initView() {
        mq.id(R.id.btn_titlemenu).visibility(View.GONE);
        // The time row is hidden because this screen has no time value to fill it with.
        mq.id(R.id.line_time).visibility(View.GONE);
        mq.id(R.id.title_text).text("");
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.disagress).clicked(this);
        mq.id(R.id.agress).clicked(this);
        // info_layout gets the click listener, but onClick has no case for it, so a tap falls to
        // default and does nothing.
        mq.id(R.id.info_layout).clicked(this);
        mq.id(R.id.title_centre).text("添加好友");
        mq.id(R.id.msgreq).text(vo.getRemark());
        //1：手机号 2：二维码
        if (vo.getSource().equals("1")) {
            mq.id(R.id.source).text("帐号查找");
        } else {
            mq.id(R.id.source).text("二维码扫描");
        }

        String url = Setting.getInstance(AddfriendValidationActivity.this).getUser().getTouxiang() + vo.getTopimg();
        mq.id(R.id.img_head).image(url, R.drawable.header_icon, R.drawable.header_icon);
        if (vo.getNickName() == null) {
            // Falls back to a fixed display name when the request carries no nickname.
            mq.id(R.id.name).text("欢乐宝贝");
        } else {
            mq.id(R.id.name).text(vo.getNickName());
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addfriend_validation);
    }

    /**
     * <p>用户单击事件统一处理</p>
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_text:
                finish();
                break;

            case R.id.disagress:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(vo.getId()));
                params.put("state", "2");
                //工厂统一参数
                params = RequestUtil.parse(this, params);
                //网络请求
                mq.request().setFlag("friendreqdisagress").showDialog(false).setParams(params).byPost("http://api.example/app/friendReqEdit", this);
                break;
            case R.id.agress:
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("id", String.valueOf(vo.getId()));
                param.put("state", "1");
                // 工厂
                param = RequestUtil.parse(this, param);
                //网络请求
                mq.request().setFlag("friendreqagress").showDialog(false).setParams(param).byPost("http://api.example/app/friendReqEdit", this);
            default:
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("friendreqdisagress")) {
            if (ResultUtil.getInstance().checkResult(object, this)) {
                finish();
            }

        } else if (flag.equals("friendreqagress") && ResultUtil.getInstance().checkResult(object, this)) {
            // The accepted request is posted only when vo is present. The screen closes either way
            // once the reply passes the check.
            if (vo != null) {
                ClassConcrete.getInstance().postDataUpdate(getClass(), vo);
            }
            finish();
        }
    }

}
