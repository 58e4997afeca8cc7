/*
 * Lists incoming friend requests in a pull-to-refresh list, where the user can accept a request
 * inline or open a pending one for a full decision. Every onResume and every pull calls onRefresh,
 * which posts a "friendreq" request; its reply replaces data and the adapter contents. Accepting
 * through the adapter callback stores the entry in addFriendManageVO and posts "friendreqedit"
 * with state 1. On success, that entry is passed to ClassConcrete.postDataUpdate and the list is
 * reloaded. Load-more is turned off, so only the first page of ten is fetched.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.AddFriendManageMsgAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.AddFriendManageVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: AddfriendManageMsgActivity.java
 * @Description: 新好友
 */
public class AddfriendManageMsgActivity extends BaseActivity implements
        View.OnClickListener, NetAccess.NetAccessListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView listview;
    private AddFriendManageMsgAdapter adapter;
    private MQuery mq;
    /**
     * Holds the entry most recently accepted through the adapter, so the success branch knows
     * which request to post; each new accept overwrites it, even if an earlier reply is still
     * pending.
     */
    private AddFriendManageVO addFriendManageVO;

    private List<AddFriendManageVO> data = new ArrayList<AddFriendManageVO>();

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addfriend_manage_msg);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
    }

    @Override
    public void initView() {
        mq.id(R.id.btn_titlemenu).visibility(View.GONE);
        mq.id(R.id.title_text).text("");
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_centre).text("新好友");

        adapter = new AddFriendManageMsgAdapter(this);
        adapter.setAgressFriendReqListener(new AddFriendManageMsgAdapter.AgressFriendReqListener() {
            @Override
            public void onAgress(AddFriendManageVO vo) {
                addFriendManageVO = vo;
                HashMap<String, String> params = new HashMap<String, String>();
                // State "1" is the same value AddfriendValidationActivity sends for its accept
                // button.
                params.put("id", String.valueOf(vo.getId()));
                params.put("state", "1");
                //工厂统一参数
                params = RequestUtil.parse(AddfriendManageMsgActivity.this, params);
                //网络请求
                mq.request().setFlag("friendreqedit").showDialog(false).setParams(params).byPost("http://api.example/app/friendReqEdit", AddfriendManageMsgActivity.this);
            }
        });
        listview = (XListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        // onLoadMore is empty, so pulling up is disabled to match; only onRefresh ever loads data.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        listview.setAdapter(adapter);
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

            default:
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("friendreq")) {

            // The refresh header is stopped before the result check, so it resets even when the
            // reply is rejected.
            listview.stopRefresh();
            if (ResultUtil.getInstance().checkResult(object, this)) {
                data = null;
                // parseArray and parseObject are static methods that fastjson's JSONObject and
                // JSONArray both inherit from JSON, so the class each call is written on makes no
                // difference.
                data = JSONObject.parseArray(JSONArray.parseObject(object).getString("data"), AddFriendManageVO.class);
                //给适配器赋值
                adapter.setDataChange(data);
            }
        } else if (flag.equals("friendreqedit") && ResultUtil.getInstance().checkResult(object, this)) {
            if (addFriendManageVO != null) {
                ClassConcrete.getInstance().postDataUpdate(getClass(), addFriendManageVO);
            }
            // Reloads after a successful accept so the accepted row shows its new state.
            onRefresh();
        }

    }

    @Override
    public void onRefresh() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_number", "1");
        params.put("page_size", "10");
        // Page 1, size 10 and state "-1" are fixed, so every refresh asks for the same first page.
        params.put("state", "-1");
        // 工厂
        params = RequestUtil.parse(this, params);
        //网络请求
        mq.request().setFlag("friendreq").setParams(params).byPost("http://api.example/app/friendReq", this);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // The click position is shifted down by one before indexing. Position 0, a position
            // past the end, or a null state throws, and the catch turns that into a toast. Only
            // entries whose state is "0" open the validation screen; any other state is just
            // logged.
            AddFriendManageVO vo = data.get(position - 1);
            if (vo.getState().equals("0")) {
                WindowsUtil.getInstance().goAddfriendValidationActivity(this, vo);
            }
            LogUtil.showlog("position" + position);
        } catch (Exception e) {
            ToastUtil.showMessage(getActivity(), "请正确的选择！");
        }
    }

    @Override
    protected void onResume() {
        // Running on every resume covers both the first start and the return from
        // AddfriendValidationActivity, so decisions made there appear here.
        onRefresh();
        super.onResume();
    }

}
