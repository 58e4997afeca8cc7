/*
 * Shows the contacts list for the child chosen in Setting, with a search box that filters it on
 * the server. As in the other fragments, "init" first looks up the loading layout and adapter off
 * the UI thread, then wires the list and triggers the first fetch on the UI thread.
 * Pull-to-refresh and search both go through getData, which posts the child id and the last search
 * text; only a search shows a progress dialog. The response either fills the adapter or sets the
 * loading layout to an empty, network-error or message state.
 */
package com.norviria.wlyxh100yjy.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norviria.wlyxh100yjy.impl.BaseFrament;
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
 * 班级成员
 *
 */
public class ClassListFragment extends BaseFrament implements UiThread.UIThreadEvent,
        XListView.IXListViewListener, NetAccess.NetAccessListener {

    private ClassListAdapter adapter;

    private XH100LoadingLayout loadingview;

    private List<ClassInfoVo> list;

    private MQuery mq;

    private EditText edt_search;

    /**
     * The last search text: null until the first search, and sent as "value" as it is, so a
     * refresh reuses the current filter.
     */
    private String key;

    /**
     * Read once during init and not updated afterwards.
     */
    private UsedVo2 chooiceBaby;

    @Override
    public void initData() {
        mq = new MQuery(view);
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
        edt_search = (EditText) view.findViewById(R.id.edt_search);
        edt_search.setTypeface(Global.getFont(getActivity()));
        edt_search.setHint("\uf002搜索");
        edt_search
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The IME search action, or action id 0 on SDK 13 and below, runs a
                        // search. Returning false leaves the editor's default handling in place.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || (Build.VERSION.SDK_INT <= 13 && (actionId == 0))) {
                            KeyboradUtil.closeKeyboard(getActivity());
                            key = edt_search.getText().toString().trim();
                            getData(true);
                        }
                        return false;
                    }

                });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friendlist, container, false);
        return view;
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        if (flag.equals("init")) {
            loadingview = (XH100LoadingLayout) view
                    .findViewById(R.id.loadingview);
            adapter = new ClassListAdapter(getActivity());
            chooiceBaby = Setting.getInstance(getActivity()).getUsedChooice2();
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish,
                        float progress) {
        if (flag.equals("init")) {
            // Pull-to-refresh is on and load-more is off, since the whole contact list comes in
            // one response.
            loadingview.setAdapter(adapter);
            loadingview.setPullRefreshEnable(true);
            loadingview.setPullLoadEnable(false);
            loadingview.setXListViewListener(this);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    private void getData(boolean showdialog) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The child id is read from the field set in init, so initData must have finished before
        // any refresh or search.
        params.put("baby_id", "" + chooiceBaby.getId());
        params.put("value", key);
        params = RequestUtil.parse(getActivity(), params);
        NetAccess net = mq.request().setParams(params).setFlag("get");
        if (showdialog)
            net.showDialog(true);
        net.byPost("https://api.school.example/app/contacts", this);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        if (flag.equals("get")) {
            loadingview.stopRefresh();
            // Success with a null or empty list shows the no-data state, and the adapter is still
            // given the list.
            if (ResultUtil.getInstance().checkResult(object, getActivity(), false)) {
                list = JSONObject.parseArray(JSONObject.parseObject(object)
                        .getString("data"), ClassInfoVo.class);
                if (list == null || list.size() == 0) {
                    loadingview.setNodataStat();
                }
                adapter.setData(list);
            } else {
                // An empty response body shows the network-error state.
                if (TextUtils.isEmpty(object)) {
                    loadingview.setNeterrorStat();
                } else {
                    LogUtil.showlog("sid:"
                            + Setting.getInstance(getActivity())
                            .getUsedChooice2().getSchoolId());
                    // For a child whose school id in Setting is 0, the server's message is shown,
                    // or loading_noopen when the message is empty; any other failure shows the
                    // plain no-data state.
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
            }
        }
    }

}
