/*
 * Lets the user search for people by nickname or phone number and open the request-message screen
 * for one of the results. initData builds the MQuery helper and reads the "source" extra. initView
 * wires the title, the search field and the list. A search action on the keyboard posts the query
 * tagged "search". onAccessComplete parses the reply's "data" array into the data field and hands
 * it to the adapter, and onItemClick reads that same field by position, so list rows and data
 * entries stay aligned.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.AddFriendAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.KeyboradUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.AddFriendVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: AddfriendActivity.java
 * @Description: 添加好友第一步
 */
public class AddfriendActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, NetAccess.NetAccessListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private AddFriendAdapter adapter;
    private MQuery mq;
    private List<AddFriendVO> data = new ArrayList<AddFriendVO>();
    private EditText searchEt;
    /**
     * Taken from the launching intent and passed on untouched to the next screen; null when the
     * caller set no "source" extra.
     */
    private String source;

    /**
     * Exposes the source extra read in initData, so it is null until initData has run.
     */
    public String getSource() {
        return source;
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
        source = getIntent().getStringExtra("source");
    }

    @Override
    public void initView() {
        mq.id(R.id.btn_titlemenu).visibility(View.GONE);
        mq.id(R.id.title_text).text("添加好友");
        // The title text doubles as the back control: onClick finishes the activity when it is
        // tapped.
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_centre).text("");
        searchEt = (EditText) findViewById(R.id.search);
        // The typeface is set before the hint so the hint's leading escaped character is drawn
        // with that font.
        searchEt.setTypeface(Global.getFont(this));
        searchEt.setHint("\uf002"
                + "搜索昵称/手机号");
        searchEt.setOnEditorActionListener(this);

        adapter = new AddFriendAdapter(this);
        listView = (ListView) mq.id(R.id.listview).getView();
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addfriend);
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
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (Build.VERSION.SDK_INT <= 13 && actionId == 0)) {// 13以下的系统 软键盘请求事件得不到返回
            // 隐藏软件盘
            KeyboradUtil.closeKeyboard(getActivity());
            // 请求网络
            HashMap<String, String> params = new HashMap<String, String>();
            // The typed text is sent untrimmed, and an empty field is still sent; only page 1 with
            // size 10 is ever requested, and no further pages are fetched.
            params.put("mobornike", searchEt.getText().toString());
            params.put("page", "1");
            params.put("size", "10");
            // 工厂
            params = RequestUtil.parse(this, params);
            // 请求
            mq.request().setFlag("search").showDialog(false).setParams(params).byPost("http://api.example/app/search", this);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the search is sent.
        return false;
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("search") && ResultUtil.getInstance().checkResult(object, this)) {
            try {
                // The "data" field is read as a string and parsed again as a list of AddFriendVO;
                // if parsing throws, the exception is only printed and both data and the adapter
                // keep their previous contents.
                data = JSONArray.parseArray(JSONObject.parseObject(object).getString("data"), AddFriendVO.class);
                adapter.setDataChange(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain ListView is used here, so the click position indexes data directly with no
        // offset.
        AddFriendVO vo = data.get(position);
        WindowsUtil.getInstance().goAddfriendValidMsgActivity(this, vo, source);
    }
}
