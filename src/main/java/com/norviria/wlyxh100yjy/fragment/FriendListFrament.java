/*
 * Shows a searchable, paged friend list in a pull-to-refresh view. initData starts the "init"
 * task: runInThread finds the loading view and builds the adapter, then runInUi wires the view and
 * triggers the first load through onRefresh. getData always asks for page 1 under flag "get" and
 * replaces the list, while onLoadMore asks for the next page under flag "add" and appends to it.
 * onAccessComplete tells the two apart by flag. Pages hold 12 rows, and only a full page turns
 * load-more on.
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
import com.norviria.wlyxh100yjy.adapter.FriendListAdapter;
import com.norviria.wlyxh100yjy.impl.BaseFrament;
import com.norviria.wlyxh100yjy.util.KeyboradUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.FriendInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListFrament extends BaseFrament implements
        UiThread.UIThreadEvent, XListView.IXListViewListener, NetAccess.NetAccessListener {
    private MQuery mq;
    private EditText edt_search;
    private XH100LoadingLayout loadingview;
    private FriendListAdapter adapter;
    private List<FriendInfoVo> list = new ArrayList<FriendInfoVo>();
    /**
     * 1-based page of the last request. getData resets it to 1, onLoadMore raises it, and a failed
     * "add" lowers it again.
     */
    private int page;
    /**
     * Search text sent as the "value" parameter. Only the search action sets it, so
     * pull-to-refresh repeats the last search instead of reading the box.
     */
    private String key;

    @Override
    public void initData() {
        mq = new MQuery(view);
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
        edt_search = (EditText) view.findViewById(R.id.edt_search);
        edt_search.setTypeface(Global.getFont(getActivity()));
        edt_search.setHint("\uF002" + "搜索");
        edt_search
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Reacts to the keyboard's search action. On API 13 and below, an IME_NULL
                        // action counts as a search too.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || (Build.VERSION.SDK_INT <= 13 && actionId == EditorInfo.IME_NULL)) {
                            KeyboradUtil.closeKeyboard(getActivity());
                            key = edt_search.getText().toString().trim();
                            getData(true);
                        }
                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling still runs.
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
            loadingview = (XH100LoadingLayout) view.findViewById(R.id.loadingview);
            adapter = new FriendListAdapter(getActivity());
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish,
                        float progress) {
        if (flag.equals("init")) {
            // Load-more starts off and is turned on only once a full first page arrives.
            loadingview.setAdapter(adapter);
            loadingview.setPullRefreshEnable(true);
            loadingview.setPullLoadEnable(false);
            loadingview.setXListViewListener(this);
            // The first load goes through onRefresh, without the progress dialog that a typed
            // search shows.
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    private void getData(boolean showdialog) {
        page = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("page_number", page + "");
        params.put("page_size", 12 + "");
        params.put("value", key);
        // RequestUtil.parse returns the map that is actually sent, so its result replaces params.
        params = RequestUtil.parse(getActivity(), params);
        NetAccess net = mq.request().setParams(params).setFlag("get");
        if (showdialog) {
            net.showDialog(true);
        }
        net.byPost("http://api.example/app/friend", this);
    }

    @Override
    public void onLoadMore() {
        // Raised before the request. A failed response lowers it again, so the next attempt asks
        // for the same page.
        page++;
        HashMap<String, String> params = new HashMap<>();
        params.put("page_number", page + "");
        params.put("page_size", 12 + "");
        params.put("value", key);
        params = RequestUtil.parse(getActivity(), params);
        mq.request().setParams(params)
                .setFlag("add").byPost("http://api.example/app/friend", this);
    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        if (flag.equals("get")) {
            loadingview.stopRefresh();
            if (ResultUtil.getInstance().checkResult(object, getActivity())) {
                list = JSONObject.parseArray(JSONObject.parseObject(object)
                        .getString("data"), FriendInfoVo.class);
                // Example: 12 rows turn load-more on, 5 rows turn it off, and 0 rows or no data
                // show the no-friend state.
                if (list == null || list.size() == 0) {
                    loadingview.setNodataStat(R.string.loading_nofriend);
                    loadingview.setPullLoadEnable(false);
                } else if (list.size() >= 12) {
                    loadingview.setPullLoadEnable(true);
                } else {
                    loadingview.setPullLoadEnable(false);
                }
                adapter.setData(list);
            } else {
                // A non-empty body that fails checkResult shows its message, or the no-friend text
                // when it has none. An empty body shows the network error instead. Either state
                // appears only when nothing is listed yet, so earlier rows stay visible.
                if (!TextUtils.isEmpty(object)) {
                    if (list == null || list.size() == 0) {
                        String msg = ResultUtil.getInstance().getMessage(object);
                        if(TextUtils.isEmpty(msg))
                            msg = getString(R.string.loading_nofriend);
                        loadingview.setNodataStat(msg);
                    }
                } else {
                    if (list == null || list.size() == 0) {
                        loadingview.setNeterrorStat();
                    }
                }
            }
        } else if (flag.equals("add")) {
            loadingview.stopLoadMore();
            if (ResultUtil.getInstance().checkResult(object, getActivity())) {
                List<FriendInfoVo> newlist = JSONObject.parseArray(
                        JSONObject.parseObject(object).getString("data"),
                        FriendInfoVo.class);
                if (newlist != null) {
                    list.addAll(newlist);
                    adapter.notifyDataSetChanged();
                }
                // Fewer than 12 new rows means this was the last page. After page 1 gives 12 rows
                // and page 2 gives 5, the list holds 17 and load-more turns off.
                if (newlist == null || newlist.size() < 12) {
                    loadingview.setPullLoadEnable(false);
                }
            } else {
                page--;
            }
        }
    }

}
