/*
 * Shows a contact list, either for the currently chosen child or for a class given by the
 * "classId" extra, with keyboard search and pull-to-refresh. initData starts a UiThread task
 * tagged "init". Its runInThread finds the loading layout, creates the adapter and reads the
 * chosen child and classId. Its runInUi then attaches the adapter and listener and triggers the
 * first load. getData builds the request from the search text and picks one of two endpoints.
 * onAccessComplete either fills the adapter or switches the loading layout to a no-data or
 * network-error state.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.ClassListAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.KeyboradUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.ClassInfoVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: AddressBookActivity2.java
 * @Description: 通讯录
 */
public class AddressBookActivity2 extends BaseActivity implements View.OnClickListener, UiThread.UIThreadEvent,
        XListView.IXListViewListener, NetAccess.NetAccessListener {
    /**
     * Holds the last successful result; the failure branch checks it to decide whether an error
     * should replace what is shown.
     */
    private List<ClassInfoVo> list;
    private XH100LoadingLayout loadingview;
    private ClassListAdapter adapter;
    /**
     * Read during init and used only when classId is 0.
     */
    private UsedVo2 chooiceBaby;
    /**
     * 0 when the intent carries no "classId" extra, which selects the child-based lookup in
     * getData.
     */
    private int classId;
    private EditText edt_search;
    private String key;
    private MQuery mq;

    @Override
    public void createActivity(Bundle savedInstanceState) {

        setContentView(R.layout.activity_addrbook2);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
        // loadingview, adapter, chooiceBaby and classId are first assigned inside this task, so
        // getData and onAccessComplete depend on the "init" runInThread having run before them.
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).text("通讯录");
        mq.id(R.id.title_text).clicked(this);

        edt_search = (EditText) findViewById(R.id.edt_search);
        edt_search.setTypeface(Global.getFont(getActivity()));
        edt_search.setHint("\uf002" + "搜索");

        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (Build.VERSION.SDK_INT <= 13 && actionId == 0)) {// 13以下的系统 软键盘请求事件得不到返回

                    // 隐藏软件盘
                    KeyboradUtil.closeKeyboard(getActivity());
                    // A keyboard search shows the progress dialog; a pull refresh goes through
                    // onRefresh with false and shows none.
                    getData(true);

                }
                return false;
            }
        });

    }

    /**
     * <p>用户单击事件统一处理</p>
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_text:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        if (flag.equals("init")) {
            loadingview = (XH100LoadingLayout) findViewById(R.id.loadingview);
            adapter = new ClassListAdapter(getActivity());
            chooiceBaby = Setting.getInstance(getActivity()).getUsedChooice2();
            classId = getIntent().getIntExtra("classId", 0);
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("init")) {
            loadingview.setAdapter(adapter);
            loadingview.setPullRefreshEnable(true);
            loadingview.setPullLoadEnable(false);
            loadingview.setXListViewListener(this);
            // The first load happens only after the listener is attached, so its stopRefresh call
            // reaches a configured layout.
            onRefresh();

        }
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    private void getData(boolean showdialog) {
        // The search text is trimmed and sent even when empty, so a refresh with a blank field
        // asks for the unfiltered list.
        key = edt_search.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        // With classId 0 the request carries baby_id from the chosen child and goes to the
        // contacts endpoint; otherwise, for example with classId 12, it carries class_id "12" and
        // goes to the by-class endpoint.
        if (classId == 0) {
            params.put("baby_id", "" + chooiceBaby.getId());
        } else {
            params.put("class_id", "" + classId);
        }
        params.put("value", key);
        params = RequestUtil.parse(getActivity(), params);

        NetAccess net = mq.request().setParams(params).setFlag("get");
        if (showdialog) {
            net.showDialog(true);
        }

        if (classId == 0) {
            net.byPost("http://api.example/app/contacts", this);
        } else {
            net.byPost("http://api.example/contact/byclass", this);
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("get")) {
            // The refresh header is stopped before any branch, so it resets on success, on a
            // rejected reply and on an empty body alike.
            loadingview.stopRefresh();
            if (ResultUtil.getInstance().checkResult(object, getActivity(), false)) {
                list = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"), ClassInfoVo.class);
                // A null or empty result switches to the no-data state, yet the adapter is still
                // handed the list, null included.
                if (list == null || list.size() == 0) {
                    loadingview.setNodataStat();
                }
                adapter.setData(list);
            } else if (!TextUtils.isEmpty(object)) {
                LogUtil.showlog("sid:" + Setting.getInstance(getActivity()).getUsedChooice2().getSchoolId());
                if (list == null || list.size() == 0) {
                    if (Setting.getInstance(getActivity()).getUsedChooice2().getSchoolId() == 0) {
                        String msg = ResultUtil.getInstance().getMessage(object);
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.loading_noopen);
                        }
                        loadingview.setNodataStat(msg);
                    } else {

                        loadingview.setNodataStat();
                    }
                }
            } else {
                // An empty body takes this branch and shows the network-error state, even if
                // contacts were already on screen.
                loadingview.setNeterrorStat();
            }
        }
    }

}
