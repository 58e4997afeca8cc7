/*
 * Shows the contact list with search, pull-to-refresh and paging, and starts differently for the
 * teacher version. The "init" task loads the user from Setting and builds the adapter, adding the
 * saved class list for teachers; runInUi then wires the loading view and calls onRefresh. For a
 * teacher, onRefresh first fetches the class list and stores it and the first class in Setting,
 * and only then loads friends. Other users load friends at once. Friend pages of 12 come back
 * under "get" to replace the list or "add" to extend it, and onDataUpdate rebinds the adapter when
 * a change is reported.
 */
package com.norviria.wlyxh100yjy.fragment;

import android.content.DialogInterface;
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
import com.norviria.wlyxh100yjy.service.VersionControlService;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.KeyboradUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.FriendInfoVo;
import com.norviria.wlyxh100yjy.vo.MClassVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;
import java.util.List;

public class LinkManFragment extends BaseFrament implements
        UiThread.UIThreadEvent, NetAccess.NetAccessListener, XListView.IXListViewListener, View.OnClickListener {
    private MQuery mq;
    private EditText edt_search;
    private XH100LoadingLayout loadingview;
    private FriendListAdapter adapter;
    /**
     * Friends from the last load, null until the first successful "get". The search action checks
     * it to decide whether searching is allowed.
     */
    private List<FriendInfoVo> list;
    private int page;
    private String key;
    private UserVO user;
    /**
     * Class list for the teacher version. It comes from Setting at start and from the server after
     * getClassList, and is passed to the adapter with each data set.
     */
    private List<MClassVo> classVoList;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_linkman, container, false);
        return view;
    }

    @Override
    public void initData() {
        mq = new MQuery(view);
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {

        // Uses mq, so initData must already have run.
        mq.id(R.id.title_text).text("联系人");
        mq.id(R.id.btn_left).visibility(View.INVISIBLE);
        mq.id(R.id.btn_right).clicked(this);
        edt_search = (EditText) view.findViewById(R.id.edt_search);
        edt_search.setTypeface(Global.getFont(getActivity()));
        edt_search.setHint("\uF002" + "搜索");
        edt_search
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || (Build.VERSION.SDK_INT <= 13 && actionId == EditorInfo.IME_NULL)) {
                            KeyboradUtil.closeKeyboard(getActivity());
                            // A search runs only when friends are listed. Otherwise a toast asks
                            // the user to add friends first and the box is cleared. After a search
                            // that returns no rows, the next search attempt is refused this way,
                            // and a refresh then reads the cleared box and loads all friends.
                            if (list != null && list.size() != 0) {
                                getData(true);
                            } else {
                                ToastUtil.showMessage(getActivity(), "请先添加好友再搜索！");
                                edt_search.setText("");
                            }
                        }
                        return false;
                    }
                });
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        if (flag.equals("init")) {
            try {
                loadingview = (XH100LoadingLayout) view.findViewById(R.id.loadingview);
                user = Setting.getInstance(getActivity()).getUser();
                // Teachers get the adapter built with the saved classes and the true flag, and
                // everyone else gets the plain adapter. If an exception is thrown here, it is
                // printed and may leave the adapter or loadingview unset.
                if (user.isTeacherVersion()) {
                    classVoList = Setting.getInstance(getActivity()).getClassVoList();
                    adapter = new FriendListAdapter(getActivity(), classVoList, true);
                } else {
                    adapter = new FriendListAdapter(getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish,
                        float progress) {
        if (flag.equals("init")) {
            loadingview.setAdapter(adapter);
            loadingview.setPullRefreshEnable(true);
            loadingview.setPullLoadEnable(false);
            loadingview.setXListViewListener(this);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Teachers refresh the class list first, and the friend list follows from its response.
        if (user.isTeacherVersion()) {
            getClassInfo();
        } else {
            getData(false);
        }
    }

    private void getData(boolean showdialog) {
        // The key is read from the box on every load, so pull-to-refresh uses whatever is typed at
        // that moment.
        key = edt_search.getText().toString().trim();
        page = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("page_number", page + "");
        params.put("page_size", 12 + "");
        params.put("value", key);
        params = RequestUtil.parse(getActivity(), params);
        NetAccess net = mq.request().setParams(params).setFlag("get");
        if (showdialog) {
            net.showDialog(true);
        }
        net.byPost("http://api.example/app/friend", this);
    }

    private void getClassInfo() {
        HashMap<String, String> map = new HashMap<>();
        // The class request carries only what RequestUtil.parse adds to an empty map.
        map = RequestUtil.parse(getActivity(), map);
        mq.request().setFlag("getClassList").setParams(map)
                .byPost("http://api.example/class/list", this);
    }

    @Override
    public void onLoadMore() {
        // Raised first and lowered again on failure, so a failed load retries the same page.
        page++;
        HashMap<String, String> params = new HashMap<String, String>();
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
            try {
                loadingview.stopRefresh();
                if (ResultUtil.getInstance().checkResult(object, getActivity())) {
                    list = JSONObject.parseArray(JSONObject.parseObject(object)
                            .getString("data"), FriendInfoVo.class);
                    // A full page of 12 turns load-more on, and fewer turns it off. Any exception
                    // in this branch, such as a missing list reaching size(), is printed after
                    // stopRefresh has already run.
                    loadingview.setPullLoadEnable(list.size() >= 12);
                    if (adapter == null) {
                        LogUtil.showlog("adapter is null");
                    } else {
                        LogUtil.showlog("adapter isn't null");
                    }
                    adapter.setData(list, classVoList);
                } else {
                    if (!TextUtils.isEmpty(object)) {
                        if (list != null && list.size() == 0) {
                        }
                    } else {
                        // An empty body with nothing listed shows the network error state.
                        if (list == null || list.size() == 0) {
                            loadingview.setNeterrorStat();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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
                // Example: page 1 gives 12 rows and page 2 gives 5, so the list holds 17 and
                // load-more turns off.
                loadingview.setPullLoadEnable(newlist != null && newlist.size() >= 12);
            } else {
                page--;
            }
        } else if (flag.equals("getClassList")) {
            if (ResultUtil.getInstance().checkResult(object, getActivity())) {
                classVoList = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"), MClassVo.class);
                if (user.isTeacherVersion()) {
                    // The first class becomes the chosen one, and the list is saved before friends
                    // load, so later reads from Setting see this class.
                    if (classVoList != null && classVoList.size() != 0) {
                        MClassVo chooicetemp = classVoList.get(0);
                        Setting.getInstance(getActivity()).setChooiceClass(chooicetemp);
                        Setting.getInstance(getActivity()).setClassVoList(classVoList);
                        LogUtil.showlog("setClassVoList");
                        getData(false);
                    } else {
                        // With no classes, a yes/no dialog asks whether to switch to the parent
                        // version. Yes calls changeVersion with false, no shows a toast, and in
                        // both cases no friend request is made.
                        DialogUtil.showYNDialog(getActivity(), "提示", "你还没有班级,是否需要切换到家长版本?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VersionControlService.changeVersion(getActivity(), user, false);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ToastUtil.showMessage(getActivity(), "你还没有班级，请联系星河客服!添加班级后使用!");
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                // Opens the add-friend screen, passing "1".
                WindowsUtil.getInstance().goAddFriendSource(getActivity(), "1");
                break;
        }

    }

    @Override
    public boolean onDataUpdate(Object data) {
        LogUtil.showlog("收到更新:" + JSONObject.toJSONString(data));
        // A UsedVo2 update rebinds the same rows without class data, and an MClassVo update
        // rebinds them with the current class list. The update is then passed to super, whose
        // result is returned.
        if (data instanceof UsedVo2) {
            adapter.setData(list, null);
        } else if (data instanceof MClassVo) {
            adapter.setData(list, classVoList);
        }
        return super.onDataUpdate(data);
    }
}
